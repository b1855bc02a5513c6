/*
 * Key listener for the non-cancellable launcher chooser; it consumes search and back presses so
 * that neither of them reaches the dialog.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LauncherBackKeyListener implements DialogInterface.OnKeyListener {

    final LauncherChooserDialog owner;

    LauncherBackKeyListener(final LauncherChooserDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both the down and up events of these two keys are consumed, and every other key falls
        // through to the dialog's normal handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
    }
}
