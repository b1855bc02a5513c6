/*
 * Dialog that shows a title and a list of strings and reports which item was tapped. The title,
 * the items and a cancelable flag travel in the argument bundle. createDialog builds an
 * AlertDialog whose item clicks go to ListItemClickListener, which sends the zero-based position
 * and closes the dialog. When the flag is false, back, search and outside touches are all blocked,
 * so the dialog stays open until an item is picked.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * リストダイアログ
 */
public class ListDialogFragment extends BaseDialogFragment {

	/*
     * ダイアログのタグ名
     */
    public static final String TAG = ListDialogFragment.class.getName();

    /**
     * ユーザーが選択したメニューの情報を呼び出し元に返すためのコード
     */
    static final int RESULT_SELECTED = 3;

    /**
     * 引数のキー値:タイトル
     */
    private static final String ARG_TITLE = "ARG_TITLE";
    /**
     * 引数のキー値:ダイアログの表示物
     */
    private static final String ARG_MENU_ITEM = "ARG_MENU_ITEM";

    /**
     * 引数のキー値:キャンセル可能な場合true
     */
    private static final String ARG_CANCELABLE = "ARG_CANCELABLE";


    /**
     * info of dialog execution
     * @return info of dialog
     */
    @Override
    public final Dialog createDialog() {
        Bundle args = getArguments();
        String title = args.getString(ARG_TITLE, null);
        // The array must be non-null, since the adapter below wraps it, and newInstance stores it
        // as given.
        String[] message = args.getStringArray(ARG_MENU_ITEM);
        // Defaults to cancelable when the key is absent, and newInstance always stores true.
        boolean cancelable = args.getBoolean(ARG_CANCELABLE, true);

        // select_dialog_item draws each item as plain text, so no radio button appears even though
        // setSingleChoiceItems is used.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_item, message);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }
        // A checked item of -1 means nothing is preselected.
        builder.setSingleChoiceItems(adapter, -1, new ListItemClickListener(this));

        // setCancelable(false) stops cancelling, and the key listener also consumes back and
        // search before the dialog handles them.
        if (!cancelable) {
            this.disableBackKey();
            builder.setOnKeyListener(new ListBackKeyListener(this));
        }

        AlertDialog dialog = builder.create();
        if (!cancelable) {
                // With the flag false, outside touches are blocked here as well.
                dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * ファクトリーメソッド
     * @param aTitle ダイアログのタイトル
     * @param menuItem メニューの項目
     * @return 利用者に返す本クラスのインスタンス
     */
    public static final ListDialogFragment newInstance(final String aTitle, final String[] menuItem) {
        ListDialogFragment retInstance = new ListDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, true);
        args.putStringArray(ARG_MENU_ITEM, menuItem);
        // A null title is stored as null and read back as null, which leaves the dialog untitled.
        args.putString(ARG_TITLE, aTitle);

        retInstance.setArguments(args);

        return retInstance;
    }

    @Override
    public final String getDialogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
