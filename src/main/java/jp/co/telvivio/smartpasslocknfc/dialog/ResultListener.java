package jp.co.telvivio.smartpasslocknfc.dialog;

/**
 * DialogFragmentの結果を返すリスナ
 */
public interface ResultListener {
    /**
     * OKで終了
     */
    static final int RESULT_SELECTED = 0x3;
    /**
     * キャンセルで終了
     */
    static final int RESULT_CANCEL = 0x1;
    /**
     * ダイアログ自体が閉じられた場合
     */
    static final int RESULT_DISMISS = 0x2;

    /**
     * 結果をこのメソッドに渡す
     * @param dialog Dialog Fragment
     * @param tag tag name of dialog
     * @param resultCode Result Code
     * @param userData user data object
     */
    void onDialogResult(BaseDialogFragment dialog, String tag, int resultCode, Object userData);

}
