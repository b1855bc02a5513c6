/*
 * Key listener that ListDialogFragment installs when the list is not cancelable. It consumes the
 * back and search keys and passes on all others.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * ハードウェアキーのバックキーでダイアログを閉じないようにする
 */
final class ListBackKeyListener implements DialogInterface.OnKeyListener {

    /**
     * コンストラクタ
     * @param aDialog 本ダイアログ
     */
    ListBackKeyListener(final ListDialogFragment aDialog) {
        this.owner = aDialog;
    }

    /**
     * 本ダイアログ
     */
    private final ListDialogFragment owner;

    @Override
    public final boolean onKey(final DialogInterface d, final int keyCode, final KeyEvent event) {
        boolean ret = false;
        // Returning true for a key stops the dialog's default handling of it, so back cannot close
        // the list by key.
        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            ret = true;
            break;
        case KeyEvent.KEYCODE_BACK:
            ret = true;
            break;
        default:
            break;
        }
        return ret;
    }
}
