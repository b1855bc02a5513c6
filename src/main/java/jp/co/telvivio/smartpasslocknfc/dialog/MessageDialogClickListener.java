/*
 * Positive-button handler for MessageDialog that forwards the choice through the owner's
 * sendResult.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;

final class MessageDialogClickListener implements DialogInterface.OnClickListener {

    final MessageDialog owner;

    MessageDialogClickListener(final MessageDialog owner) {
        this.owner = owner;
    }

    /**
     * The listener does not dismiss anything itself; AlertDialog buttons close the dialog after
     * their listener runs.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // RESULT_SELECTED marks the positive choice, sent with no payload.
        owner.sendResult(ResultListener.RESULT_SELECTED, null);
    }

}
