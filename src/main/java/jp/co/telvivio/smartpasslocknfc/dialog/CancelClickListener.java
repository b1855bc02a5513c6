/*
 * Button listener that reports a cancel, with no user data, to the result listener of the
 * MessageDialog passed at construction.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;

/**
 * お知らせダイアログのキャンセル用リスナ
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * コンストラクタ
     * @param aDialog ダイアログ
     */
    CancelClickListener(final MessageDialog aDialog) {
        super();
        this.dialog = aDialog;
    }

    /**
     * ダイアログダイアログ
     */
    private final MessageDialog dialog;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The result code is RESULT_CANCEL and the data is null, so the receiver has nothing
        // further to read.
        this.dialog.sendResult(ResultListener.RESULT_CANCEL, null);
    }
}
