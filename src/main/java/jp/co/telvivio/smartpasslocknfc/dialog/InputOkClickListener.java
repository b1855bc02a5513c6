/*
 * View click listener that onResume installs on InputTextDialogFragment's OK button in place of
 * the AlertDialog's own handler.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.view.View;

/**
 * OKボタン押下の制御
 */
final class InputOkClickListener implements View.OnClickListener {

    /**
     * コンストラクタ
     * @param aOwner テキスト入力ダイアログ
     */
    InputOkClickListener(final InputTextDialogFragment aOwner) {
        super();
        this.owner = aOwner;
    }

    /**
     * テキスト入力ダイアログ
     */
    private final InputTextDialogFragment owner;

    @Override
    public final void onClick(final View viewGo) {

        // With the AlertDialog's handler replaced, the dialog stays open unless submitText finds
        // text and dismisses it.
        this.owner.submitText();

    }

}
