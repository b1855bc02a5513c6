/*
 * Positive-button listener that sends PasswordDialogFragment's raw field text with
 * RESULT_SELECTED.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;

/**
 * OK時のリスナ
 */
final class PasswordOkClickListener implements DialogInterface.OnClickListener {

    /**
     * コンストラクタ
     * @param aDialog パスワードダイアログ
     */
    PasswordOkClickListener(final PasswordDialogFragment aDialog) {
        super();
        this.dialog = aDialog;
    }

    /**
     * パスワードダイアログ
     */
    private final PasswordDialogFragment dialog;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        // There is no trimming or empty check here. The AlertDialog dismisses after this returns,
        // so RESULT_DISMISS follows.
        this.dialog.sendResult(ResultListener.RESULT_SELECTED, this.dialog.passwordEditText.getEditableText().toString());
    }

}
