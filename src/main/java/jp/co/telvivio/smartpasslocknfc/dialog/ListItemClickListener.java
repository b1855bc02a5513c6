package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.DialogInterface;

/**
 * ユーザーが選択した項目を通知するためのリスナークラス
 */
final class ListItemClickListener implements DialogInterface.OnClickListener {

    /**
     * コンストラクター
     * @param aDialog ダイアログ
     */
    ListItemClickListener(final ListDialogFragment aDialog) {
        super();
        this.owner = aDialog;
    }

    /**
     * リストダイアログ
     */
    private final ListDialogFragment owner;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // which is the zero-based position in the menu array, boxed as Integer. RESULT_SELECTED
        // here is 3, the same value as ResultListener.RESULT_SELECTED. The result is sent before
        // this.owner.dismissDialog() runs.
        this.owner.sendResult(ListDialogFragment.RESULT_SELECTED, Integer.valueOf(which));
        this.owner.dismissDialog();
    }

}
