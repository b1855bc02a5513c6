package jp.co.telvivio.smartpasslocknfc.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Base Dialog Fragment providing helper routines for custom dialog
 */
public abstract class BaseDialogFragment extends android.support.v4.app.DialogFragment {
    /**
     * Helper routines to send result to target fragment
     * @param resultCode result code
     * @param userData argument data object
     */
    protected final void sendResult(int resultCode, Object userData) {
        // Delivers the result to the target fragment if it implements ResultListener, otherwise to
        // the activity. If neither implements it, the result is dropped silently.
        ResultListener resultListener = null;
        if (null != getTargetFragment() && getTargetFragment() instanceof ResultListener) {
            resultListener = (ResultListener)getTargetFragment();
        } else if (getActivity() instanceof ResultListener) {
            resultListener = (ResultListener)getActivity();
        }
        if (resultListener == null) {
            return;
        }
        // The tag passed back is the one the fragment was shown with, so showWithTargetAndTag lets
        // a listener tell apart two dialogs of the same class.
        resultListener.onDialogResult(this, getTag(), resultCode, userData);
    }

    /**
     * Show this fragment as dialog with default tag
     * @param fm Fragment Manager
     */
    public final void show(android.support.v4.app.FragmentManager fm) {
        super.show(fm, getDialogTag());
    }

    /**
     * Show this fragment as dialog with default tag
     * @param fm Fragment Manager
     * @param target Target fragment
     * @param requestCode Request Code
     */
    public final void showWithTarget(android.support.v4.app.FragmentManager fm, android.support.v4.app.Fragment target, int requestCode) {
        // The target is set before showing, so sendResult prefers it over the activity.
        setTargetFragment(target, requestCode);
        super.show(fm, getDialogTag());
    }

    /**
     * Show this fragment as dialog with given tag
     * @param fm Fragment Manager
     * @param target Target fragment
     * @param requestCode Request Code
     * @param tag Custom Tag
     */
    public final void showWithTargetAndTag(android.support.v4.app.FragmentManager fm, android.support.v4.app.Fragment target, int requestCode, String tag) {
        setTargetFragment(target, requestCode);
        super.show(fm, tag);
    }

    /**
     * Returns default dialog tag
     * @return default dialog tag
     */
    public abstract String getDialogTag();

    /**
     * Builds the dialog that this fragment shows
     * @return dialog
     */
    public abstract Dialog createDialog();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    /**
     * Keeps the back key and outside touches from cancelling the dialog
     */
    protected final void disableBackKey() {
        setCancelable(false);
    }

    /**
     * Closes the dialog
     */
    protected final void dismissDialog() {
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(ResultListener.RESULT_CANCEL, null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports RESULT_DISMISS (2) with null data whenever this callback runs, so listeners may
        // see it after a RESULT_SELECTED or RESULT_CANCEL for the same dialog.
        sendResult(ResultListener.RESULT_DISMISS, null);
    }
}
