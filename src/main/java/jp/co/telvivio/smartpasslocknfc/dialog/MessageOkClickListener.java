/*
 * Positive-button listener for MessageDialogFragment that reports RESULT_SELECTED with no data.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;

/**
 * OKボタン押下用のリスナ
 */
final class MessageOkClickListener implements DialogInterface.OnClickListener {

    /**
     * コンストラクタ
     * @param aOwner ダイアログ
     */
    MessageOkClickListener(final MessageDialogFragment aOwner) {
        super();
        this.owner = aOwner;
    }

    /**
     * ダイアログ
     */
    private final MessageDialogFragment owner;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        // The AlertDialog closes itself afterwards, so RESULT_DISMISS follows from the base class.
        owner.sendResult(ResultListener.RESULT_SELECTED, null);
    }

}
