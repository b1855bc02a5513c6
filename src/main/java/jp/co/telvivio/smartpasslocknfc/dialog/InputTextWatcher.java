/*
 * Text watcher that keeps InputTextDialogFragment's OK button enabled only while the trimmed input
 * is non-empty, and clears the field's error once something is typed.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * OKボタンの有効・無効の制御
 */
final class InputTextWatcher implements TextWatcher {

    /**
     * コンストラクタ
     * @param aOwner テキスト入力ダイアログ
     */
    InputTextWatcher(final InputTextDialogFragment aOwner) {
        super();
        this.owner = aOwner;
    }

    /**
     * テキスト入力ダイアログ
     */
    private final InputTextDialogFragment owner;

    @Override
    public final void beforeTextChanged(final CharSequence s,
            final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s,
            final int start, final int before, final int count) {
    }

    @Override
    public final void afterTextChanged(final Editable s) {

        // Example: "a " trims to "a" and enables OK, while "  " trims to "" and disables it.
        final String targetStr = s.toString().trim();

        if (targetStr.length() > 0) {
            this.owner.inputEditText.setError(null);
        }

        // okButton is assigned in onResume, so edits made before then, such as the default text
        // set in createDialog, skip this.
        if (this.owner.okButton != null) {
            this.owner.okButton.setEnabled(targetStr.length() > 0);
        }

    }

}
