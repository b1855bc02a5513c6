/*
 * Builds a two-button message AlertDialog from the arguments set by newInstance. The positive
 * button reports RESULT_SELECTED through MessageDialogClickListener, and the negative button goes
 * to CancelClickListener. With ignoreBack set, the dialog also calls disableBackKey, refuses
 * outside-touch cancelling and routes keys through BackKeyListener.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.telvivio.smartpasslocknfc.R;

/**
 * メッセージダイアログ
 */
public class MessageDialog extends BaseDialogFragment {

    // === Static region ===
    public static final String TAG = MessageDialog.class.getName();

    /**
     * Plain form: OK and Cancel buttons, with back and outside touches left enabled.
     */
    public static final MessageDialog newInstance(String message) {
        return newInstance(message, false, false);
    }

    /**
     * isYesNo changes only the button labels; both label sets use the same two listeners.
     */
    public static final MessageDialog newInstance(String message, boolean ignoreBack, boolean isYesNo) {
        MessageDialog dialog = new MessageDialog();

        Bundle arguments = new Bundle();
        arguments.putString("ARG_MESSAGE", message);
        arguments.putBoolean("ARG_IGNORE_BACK", ignoreBack);
        arguments.putBoolean("ARG_BUTTON_YESNO", isYesNo);
        dialog.setArguments(arguments);

        return dialog;
    }

    // === Dynamic region ===
    private DialogInterface.OnClickListener positiveListener = new MessageDialogClickListener(this);
    /**
     * Both listeners are created with the instance, before the arguments are read, and hold this
     * dialog as owner.
     */
    private DialogInterface.OnClickListener negativeListener = new CancelClickListener(this);

    public MessageDialog() {
        super();
    }

    @Override
    public final Dialog createDialog() {
        Bundle arguments = getArguments();
        String message = arguments.getString("ARG_MESSAGE");
        boolean ignoreBack = arguments.getBoolean("ARG_IGNORE_BACK", false);
        // Missing flags default to false, which matches the one-argument overload.
        boolean isYesNo = arguments.getBoolean("ARG_BUTTON_YESNO", false);

        if (ignoreBack) {
            disableBackKey();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        if (isYesNo) {
            builder.setPositiveButton(R.string.dialog_yes, positiveListener);
            builder.setNegativeButton(R.string.dialog_no, negativeListener);
        } else {
            builder.setPositiveButton(R.string.dialog_ok, positiveListener);
            builder.setNegativeButton(R.string.dialog_cancel, negativeListener);
        }

        Dialog dialog = builder.create();

        // Unlike the launcher chooser, the key listener is set on the built Dialog here, not on
        // the builder.
        if (ignoreBack) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new BackKeyListener(this));
        }

        return dialog;
    }

    @Override
    public final String getDialogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
