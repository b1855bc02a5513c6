/*
 * Dialog that asks for one line of text, pre-filled from an argument, and returns it trimmed.
 * createDialog builds the AlertDialog and wires the field to InputTextWatcher and
 * InputEditorActionListener. onResume then takes the OK button, swaps in InputOkClickListener and
 * sets the button's starting enabled state. The OK button, the Done key and hardware Enter all
 * lead to submitText, which either sends RESULT_SELECTED with the text and dismisses, or refocuses
 * the field when the trimmed text is empty. Cancel sends RESULT_CANCEL, and the closing then adds
 * RESULT_DISMISS.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.R;

/**
 * テキスト入力ダイアログ
 */
public class InputTextDialogFragment extends BaseDialogFragment {

    /**
     * ダイアログのタグ名
     */
    public static final String TAG = InputTextDialogFragment.class.getName();

    /**
     * 引数のキー値(ダイアログのタイトル設定)
     */
    private static final String ARG_TITLE = "ARG_TITLE";

    /**
     * 引数のキー値(ダイアログの初期入力文字設定)
     */
    private static final String ARG_DEFAULT = "ARG_DEFAULT";

    /**
     * OKボタン
     */
    Button okButton;

    /**
     * 入力欄
     */
    EditText inputEditText;

    /**
     * OK ボタンの有効・無効の制御
     */
    private TextWatcher textWatcher = new InputTextWatcher(this);

    /**
     * テキストの入力完了に関する処理
     */
    private TextView.OnEditorActionListener editorActionListener = new InputEditorActionListener(this);

    @Override
    public final Dialog createDialog() {

        final Bundle args = this.getArguments();
        final String title = args.getString(ARG_TITLE, null);
        final String defaultText = args.getString(ARG_DEFAULT, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        final LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_input_text, null);
        this.inputEditText = (EditText) layout.findViewById(R.id.editText);
        // The watcher is added before setText, so the default text passes through it too. On the
        // first build okButton is still null at that point, so only onResume sets the first
        // enabled state.
        this.inputEditText.addTextChangedListener(this.textWatcher);
        this.inputEditText.setOnEditorActionListener(this.editorActionListener);
        this.inputEditText.setText(defaultText);
        // Puts the cursor after the default text. With no default, setText(null) leaves the field
        // empty and the selection at 0.
        this.inputEditText.setSelection(this.inputEditText.getText().length());
        this.inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (title != null) {
            builder.setTitle(title);
        }
        if (null != layout) {
            builder.setView(layout);
        }
        // The null listener is replaced in onResume by a View click handler, so an empty entry
        // keeps the dialog open.
        builder.setPositiveButton(R.string.dialog_ok, null);
        builder.setNegativeButton(R.string.dialog_cancel, new InputCancelClickListener(this));

        final AlertDialog dialog = builder.create();

        // Outside touches no longer cancel, but the back key still can, which gives RESULT_CANCEL
        // and then RESULT_DISMISS from the base class.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new InputShowListener(this));




        return dialog;
    }

    /**
     * ファクトリーメソッド
     *
     * @param aTitle
     *            ダイアログのタイトル
     * @param defaultText
     *            デフォルトで設定する文字列
     * @return 利用者に返す本クラスのインスタンス
     */
    public static final InputTextDialogFragment newInstance(final String aTitle, final String defaultText) {

        InputTextDialogFragment retInstance = new InputTextDialogFragment();

        Bundle args = new Bundle();

        // Null values are left out rather than stored. createDialog() reads a missing key as null.
        if (null != aTitle) {
            args.putString(ARG_TITLE, aTitle);
        }

        if (null != defaultText) {
            args.putString(ARG_DEFAULT, defaultText);
        }

        retInstance.setArguments(args);

        return retInstance;
    }

    /**
     * 入力された文字列(前後の空白を除く)を結果として返し、ダイアログを閉じる。未入力の場合は入力欄にフォーカスを戻す。
     */
    final void submitText() {
        // Example: "  abc " is sent as "abc", while "   " trims to empty and only refocuses. The
        // Done key reaches here even while OK is disabled, which is why the empty case is checked.
        String text = this.inputEditText.getEditableText().toString().trim();
        if (text.length() == 0) {
            this.inputEditText.requestFocus();
        } else {
            // The result goes out before dismissDialog, so the receiver sees RESULT_SELECTED first
            // and then RESULT_DISMISS.
            this.sendResult(ResultListener.RESULT_SELECTED, text);
            this.dismissDialog();
        }
    }

    @Override
    public final String getDialogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * override onResume for get OK button and set listener
     */
    @Override
    public void onResume() {
        super.onResume();
        // DialogFragment shows the dialog in onStart, so by onResume the positive button exists.
        // The lookup is repeated on each resume.
        this.okButton = ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the View listener bypasses the AlertDialog's automatic dismiss on click.
        this.okButton.setOnClickListener(new InputOkClickListener(this));
        // Same trimmed-length rule as InputTextWatcher, so a default of "  " leaves OK disabled.
        this.okButton.setEnabled(this.inputEditText.getText().toString().trim().length() > 0);
    }
}
