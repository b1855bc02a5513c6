/*
 * Alert dialog whose body is an inflated layout resource, with an optional title and an OK button
 * whose label can be overridden. Settings travel in the fragment's argument bundle: the two
 * factory methods write it and createDialog reads it back, so the settings survive the fragment
 * being recreated. Tapping OK reports RESULT_SELECTED through CustomOkClickListener. The
 * AlertDialog then closes, and the base class's onDismiss adds RESULT_DISMISS.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.telvivio.smartpasslocknfc.R;

/**
 * レイアウトのみを指定するようなダイアログ
 */
public class CustomLayoutDialogFragment extends BaseDialogFragment {

    /*
     * ダイアログのタグ名
     */
    public static final String TAG = CustomLayoutDialogFragment.class.getName();

    /**
     * 引数のキー値(レイアウトID)
     */
    private static final String ARG_LAYOUTID = "ARG_LAYOUTID";

    /**
     * 引数のキー値(ダイアログのタイトル)
     */
    private static final String ARG_TITLE = "ARG_TITLE";

    /**
     * 引数のキー値(OKボタンの文言)
     */
    private static final String ARG_OKTEXT = "ARG_OKTEXT";

    @Override
    public final Dialog createDialog() {
        // The bundle must be set, and both factories always set it.
        final Bundle args = this.getArguments();
        // Neither factory here stores a title, so by default the dialog has none.
        final String title = args.getString(ARG_TITLE, null);
        final String okText = args.getString(ARG_OKTEXT, null);
        // Falls back to 0 when the key is absent, but both factories always store a layout id.
        final int layoutId = args.getInt(ARG_LAYOUTID, 0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = (LayoutInflater) this.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout = inflater.inflate(layoutId, null);

        // isEmpty treats null and "" alike, so either one leaves the dialog untitled.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (null != layout) {
            builder.setView(layout);
        }
        final CustomOkClickListener okListener = new CustomOkClickListener(this);

        // Example: newInstanceWithOkText("Set") labels the button "Set". newInstanceWithLayout
        // stores no text, and a null or empty text also falls back to R.string.dialog_ok.
        if (!TextUtils.isEmpty(okText)) {
            builder.setPositiveButton(okText, okListener);
        } else {
            builder.setPositiveButton(R.string.dialog_ok, okListener);
        }

        return builder.create();
    }

    /**
     * ファクトリーメソッド（レイアウト指定）
     * @param aLayoutRes レイアウトリソース
     * @return 利用者に返す本クラスのインスタンス
     */
    public static final CustomLayoutDialogFragment newInstanceWithLayout(final int aLayoutRes) {
        CustomLayoutDialogFragment retInstance = new CustomLayoutDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUTID, aLayoutRes);

        retInstance.setArguments(args);

        return retInstance;
    }

    /**
     * ファクトリーメソッド（OKだけ変更する場合）
     * @param aOkText OKボタンの文言
     * @return 利用者に返す本クラスのインスタンス
     */
    public static final CustomLayoutDialogFragment newInstanceWithOkText(final String aOkText) {
        CustomLayoutDialogFragment retInstance = new CustomLayoutDialogFragment();

        Bundle args = new Bundle();
        // The OK-text factory always uses the dialog_require_home_default layout, so only the
        // button label varies.
        args.putInt(ARG_LAYOUTID, R.layout.dialog_require_home_default);
        args.putString(ARG_OKTEXT, aOkText);

        retInstance.setArguments(args);

        return retInstance;
    }

    @Override
    public final String getDialogTag() {
        // show(fm) and showWithTarget use this as the fragment tag, which sendResult then passes
        // to the listener through getTag().
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
