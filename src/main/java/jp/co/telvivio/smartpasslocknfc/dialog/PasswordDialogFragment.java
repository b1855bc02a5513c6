/*
 * Dialog that asks for a password of up to 30 characters, with a checkbox to show or hide it.
 * createDialog builds the field and wires it to PasswordEditorActionListener, PasswordTextWatcher
 * and the two visibility listeners. onResume looks up the OK button once and calls updateOkButton,
 * and the watcher repeats that call on every edit, so OK is enabled only while the field is
 * non-empty. The password is sent untrimmed with RESULT_SELECTED in one of two ways. The OK button
 * sends it and the AlertDialog then closes, while the Done or Enter key goes through
 * submitPassword, which dismisses the dialog itself.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.R;

/**
 * パスワード入力ダイアログ
 */
public class PasswordDialogFragment extends BaseDialogFragment {

    /*
     * ダイアログのタグ名
     */
    public static final String TAG = PasswordDialogFragment.class.getName();


    @Override
    public final Dialog createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = (LayoutInflater)this.getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View top = inflater.inflate(R.layout.dialog_alternative_password, null);

        this.passwordEditText = (EditText)top.findViewById(R.id.editTextPassword);

        // LengthFilter keeps at most 30 characters, so pasting 35 into an empty field keeps the
        // first 30.
        this.passwordEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });

        this.passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // IME Done and hardware Enter both go to submitPassword, which skips the empty case.
        this.passwordEditText.setOnEditorActionListener(this.editorActionListener);

        // Each edit re-runs updateOkButton.
        this.passwordEditText.addTextChangedListener(new PasswordTextWatcher(this));

        this.showPasswordCheckBox = (CheckBox)top.findViewById(R.id.checkBox);
        this.showPasswordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));

        final View viewShowPassword = top.findViewById(R.id.viewShowPassword);
        // Tapping anywhere in the show-password row toggles the checkbox, which in turn switches
        // the field's input type.
        viewShowPassword.setOnClickListener(new ShowPasswordClickListener(this));


        if (null != top) {
            builder.setView(top);
        }
        builder.setTitle(R.string.fragment_setting_root_title_dialog_setup_password);
        // This path has no empty check of its own. updateOkButton keeps the button disabled while
        // the field is empty.
        builder.setPositiveButton(R.string.dialog_ok, new PasswordOkClickListener(this));
        builder.setNegativeButton(R.string.dialog_cancel, new PasswordCancelClickListener(this));

        final AlertDialog dialog = builder.create();
        // Asks the window to show the soft keyboard whenever it gains focus, so the keyboard opens
        // together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /**
     * ファクトリーメソッド
     * @return 利用者に返す本クラスのインスタンス
     */
    public static final PasswordDialogFragment newInstance() {
        PasswordDialogFragment retInstance = new PasswordDialogFragment();
        return retInstance;
    }

    /**
     * OKボタン
     */
    private Button positiveButton;
    /**
     * パスワードの入力欄
     */
    EditText passwordEditText;

    /**
     * パスワードの表示・非表示用のチェックボックス
     */
    CheckBox showPasswordCheckBox;

    /**
     * テキストの入力完了に関する処理
     */
    private TextView.OnEditorActionListener editorActionListener = new PasswordEditorActionListener(this);

    /**
     * 入力されたパスワードを結果として返し、ダイアログを閉じる。未入力の場合は入力欄にフォーカスを戻す。
     */
    final void submitPassword() {
        // An empty password is never sent from here. Focus returns to the field instead. Non-empty
        // input is sent with RESULT_SELECTED before this.dismissDialog() runs.
        final String pass = this.passwordEditText.getEditableText().toString();
        // Example: " " (one space) has length 1 and is sent as is, since no trimming happens here,
        // unlike in InputTextDialogFragment.
        if (pass.length() == 0) {
            this.passwordEditText.requestFocus();
        } else {
            this.sendResult(ResultListener.RESULT_SELECTED, pass);
            this.dismissDialog();
        }
    }

    /**
     * 入力text を検査し、OKボタンの状態を更新する。
     */
    final void updateOkButton() {
        // passwordEditText is null until the dialog is built and positiveButton until onResume
        // (text restored after a recreation changes the field before that), so early calls do
        // nothing. onResume assigns positiveButton before its own call here.
        if (null != this.passwordEditText && null != this.positiveButton) {
            // The check is untrimmed, so a field holding only spaces still enables OK.
            boolean hasText = TextUtils.isEmpty(
                            this.passwordEditText.getEditableText().toString()) ? false : true;
                            this.positiveButton.setEnabled(hasText);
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

    @Override
    public void onResume() {
        super.onResume();
        // The button is looked up once per fragment instance and reused on later resumes.
        if (this.positiveButton == null) {
            this.positiveButton = ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        }
        // Sets OK's state on every resume, including the first, when the field may still be empty
        // and OK must start disabled.
        updateOkButton();
    }

}
