/*
 * Show listener that raises the soft keyboard for InputTextDialogFragment's input field once the
 * dialog window is on screen.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * ダイアログが表示されたときの処理
 */
final class InputShowListener implements DialogInterface.OnShowListener {

    /**
     * コンストラクタ
     * @param aOwner テキスト入力ダイアログ
     */
    InputShowListener(final InputTextDialogFragment aOwner) {
        super();
        this.owner = aOwner;
    }

    /**
     * テキスト入力ダイアログ
     */
    private final InputTextDialogFragment owner;

    @Override
    public final void onShow(final DialogInterface dialog) {

        InputMethodManager imm = (InputMethodManager) this.owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // In onShow the field already belongs to a shown window, and flags 0 asks for an ordinary,
        // non-forced show.
        imm.showSoftInput(this.owner.inputEditText, 0);

    }


}
