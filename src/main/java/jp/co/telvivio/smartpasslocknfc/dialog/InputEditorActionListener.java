/*
 * Editor-action listener that submits InputTextDialogFragment's text when the keyboard's Done
 * action fires or when a hardware Enter key is released without Shift.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * テキストの入力完了に関する処理
 */
final class InputEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * コンストラクタ
     * @param aOwner テキスト入力ダイアログ
     */
    InputEditorActionListener(final InputTextDialogFragment aOwner) {
        super();
        this.owner = aOwner;
    }

    /**
     * テキスト入力ダイアログ
     */
    private final InputTextDialogFragment owner;

    @Override
    public final boolean onEditorAction(final TextView view,
            final int actionId, final KeyEvent event) {

        boolean retValue = false;
        // createDialog sets IME_ACTION_DONE on the field, so the soft keyboard's action key lands
        // here.
        if (actionId == EditorInfo.IME_ACTION_DONE) {

            this.owner.submitText();
            retValue = true;

        } else if (event != null
                && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && !event.isShiftPressed()) {

            // Only the key release counts, so one Enter press submits once and Shift+Enter is
            // passed through.
            this.owner.submitText();
            retValue = true;
        }

        // True tells the field the action was handled, and false lets the default handling run.
        return retValue;
    }


}
