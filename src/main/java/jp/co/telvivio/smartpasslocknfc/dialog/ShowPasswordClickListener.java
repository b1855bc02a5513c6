/*
 * Click listener for the show-password row that flips PasswordDialogFragment's checkbox.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.view.View;

/**
 * パスワードの表示・非表示を切り替える
 */
final class ShowPasswordClickListener implements View.OnClickListener {

    /**
     * コンストラクタ
     * @param aDialog パスワードダイアログ
     */
    ShowPasswordClickListener(final PasswordDialogFragment aDialog) {
        super();
        this.dialog = aDialog;
    }

    /**
     * パスワードダイアログ
     */
    private final PasswordDialogFragment dialog;

    @Override
    public final void onClick(final View view) {

        final boolean check = this.dialog.showPasswordCheckBox.isChecked();
        // The new value always differs from the old one, so the checkbox's
        // PasswordVisibilityListener fires and switches the field's input type.
        this.dialog.showPasswordCheckBox.setChecked(!check);
    }

}
