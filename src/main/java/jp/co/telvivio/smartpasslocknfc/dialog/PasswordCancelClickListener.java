/*
 * Negative-button listener for PasswordDialogFragment that reports RESULT_CANCEL with no data.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;

/**
 * キャンセル時のリスナ
 */
final class PasswordCancelClickListener implements DialogInterface.OnClickListener {

    /**
     * コンストラクタ
     * @param aDialog パスワードダイアログ
     */
    PasswordCancelClickListener(final PasswordDialogFragment aDialog) {
        super();
        this.dialog = aDialog;
    }

    /**
     * パスワードダイアログ
     */
    private final PasswordDialogFragment dialog;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        // No text is passed on cancel. The AlertDialog then dismisses, and the base class sends
        // RESULT_DISMISS.
        this.dialog.sendResult(ResultListener.RESULT_CANCEL, null);
    }

}
