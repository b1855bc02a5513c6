/*
 * Key listener for a MessageDialog that consumes the back and search keys so neither reaches the
 * dialog, and leaves every other key to normal handling.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * ハードウェアキーのバックキーでダイアログを閉じないようにする
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {

    /**
     * コンストラクタ
     * @param aDialog ダイアログ
     */
    BackKeyListener(final MessageDialog aDialog) {
        super();
        this.dialog = aDialog;
    }

    /**
     * 本ダイアログ
     */
    private final MessageDialog dialog;

    @Override
    public final boolean onKey(final DialogInterface d, final int keyCode, final KeyEvent event) {

        boolean retValue = false;
        // Returning true marks the key as consumed, and this runs for both press and release, so
        // back cannot close the dialog by key.
        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            retValue = true;
            break;
        case KeyEvent.KEYCODE_BACK:
            retValue = true;
            break;
        default:
            break;
        }
        return retValue;
    }
}
