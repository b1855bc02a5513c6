/*
 * Text watcher that re-evaluates PasswordDialogFragment's OK button on every change to the
 * password field.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * OKボタンの有効・無効の制御
 */
final class PasswordTextWatcher implements TextWatcher {

    /**
     * コンストラクタ
     * @param aDialog パスワードダイアログ
     */
    PasswordTextWatcher(final PasswordDialogFragment aDialog) {
        super();
        this.dialog = aDialog;
    }

    /**
     * パスワードダイアログ
     */
    private final PasswordDialogFragment dialog;

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // This runs in onTextChanged, so the field already holds the new text when updateOkButton
        // reads it. The other two callbacks do nothing.
        this.dialog.updateOkButton();
    }

    @Override
    public final void afterTextChanged(final Editable s) {
    }

}
