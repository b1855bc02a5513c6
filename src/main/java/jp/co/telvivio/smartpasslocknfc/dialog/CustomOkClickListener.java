/*
 * Positive-button listener for CustomLayoutDialogFragment that reports RESULT_SELECTED with no
 * data.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;

/**
 * OKボタン用のリスナ
 */
final class CustomOkClickListener implements DialogInterface.OnClickListener {

    /**
     * コンストラクタ
     * @param aOwner ダイアログ
     */
    CustomOkClickListener(final CustomLayoutDialogFragment aOwner) {
        super();
        this.owner = aOwner;
    }

    /**
     * ダイアログ
     */
    private final CustomLayoutDialogFragment owner;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        // The AlertDialog closes itself after this returns, so the receiver then also gets
        // RESULT_DISMISS from the base class.
        owner.sendResult(ResultListener.RESULT_SELECTED, null);
    }
}
