/*
 * Untitled alert that shows one message from the argument bundle, with a single OK button. OK
 * reports RESULT_SELECTED through MessageOkClickListener, after which the AlertDialog closes and
 * the base class adds RESULT_DISMISS. Cancelling, for example with back, reports RESULT_CANCEL and
 * then RESULT_DISMISS.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import jp.co.telvivio.smartpasslocknfc.R;

/**
 * お知らせダイアログ
 */
public class MessageDialogFragment extends BaseDialogFragment {

    /*
     * ダイアログのタグ名
     */
    public static final String TAG = MessageDialogFragment.class.getName();

    /**
     * 引数のキー値（メッセージ文）
     */
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    @Override
    public final Dialog createDialog() {
        final Bundle args = this.getArguments();
        // Null when the key is missing, and newInstance stores the message exactly as given, null
        // included.
        final String message = args.getString(ARG_MESSAGE);

        final android.support.v4.app.FragmentActivity owner = this.getActivity();
        final MessageOkClickListener okListener = new MessageOkClickListener(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(owner);

        // The title is explicitly null, so only the message is shown.
        builder.setTitle(null);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, okListener);

        return builder.create();
    }

    /**
     * ファクトリーメソッド
     * @param aMessage ダイアログのメッセージ文
     * @return 利用者に返す本クラスのインスタンス
     */
    public static final MessageDialogFragment newInstance(final String aMessage) {
        MessageDialogFragment retInstance = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, aMessage);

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
