/*
 * Negative-button listener for InputTextDialogFragment that reports RESULT_CANCEL without data.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;

/**
 * キャンセル時のリスナ
 */
final class InputCancelClickListener implements DialogInterface.OnClickListener {

    /**
     * コンストラクタ
     * @param aOwner テキスト入力ダイアログ
     */
    InputCancelClickListener(final InputTextDialogFragment aOwner) {
        super();
        this.owner = aOwner;
    }

    /**
     * ダイアログ
     */
    private final InputTextDialogFragment owner;

    @Override
    public final void onClick(final DialogInterface dialog, int which) {

        // The AlertDialog dismisses after this returns, so RESULT_DISMISS follows through the base
        // class's onDismiss.
        this.owner.sendResult(ResultListener.RESULT_CANCEL, null);
    }
}
