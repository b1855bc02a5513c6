/*
 * Editor-action listener that calls submitPassword when the soft keyboard's Done action fires or
 * when a hardware Enter key is released without Shift.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * パスワードの入力完了に関する処理
 */
final class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * コンストラクタ
     * @param aDialog パスワードダイアログ
     */
    PasswordEditorActionListener(final PasswordDialogFragment aDialog) {
        super();
        this.dialog = aDialog;
    }

    /**
     * パスワードダイアログ
     */
    private final PasswordDialogFragment dialog;

    @Override
    public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {

        boolean processed = false;
        // createDialog sets IME_ACTION_DONE, so the keyboard's action key arrives with this id.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            this.dialog.submitPassword();
            processed = true;

        } else if (event != null && event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !event.isShiftPressed()) {
            // Only the key release triggers a submit, so one Enter press submits once, and
            // returning true consumes it.
            this.dialog.submitPassword();
            processed = true;
        }
        return processed;
    }

}
