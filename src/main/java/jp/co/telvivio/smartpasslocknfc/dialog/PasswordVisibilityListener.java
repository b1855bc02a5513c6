/*
 * Checkbox listener that switches PasswordDialogFragment's field between masked and visible
 * password input.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * パスワードの表示・非表示を切り替えるリスナ
 */
final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * コンストラクタ
     * @param aDialog パスワードダイアログ
     */
    PasswordVisibilityListener(final PasswordDialogFragment aDialog) {
        super();
        this.dialog = aDialog;
    }

    /**
     * パスワードダイアログ
     */
    private final PasswordDialogFragment dialog;

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        if (isChecked) {
            // The visible-password variation (0x90) already contains the password variation's bit
            // (0x80), so with TYPE_CLASS_TEXT the OR gives 0x91, a visible password.
            this.dialog.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            this.dialog.passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }

        // Puts the cursor back at the end of the text after the input type changes.
        this.dialog.passwordEditText.setSelection(this.dialog.passwordEditText.getText().length());
    }
}
