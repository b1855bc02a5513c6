/*
 * Dialog that shows four licence texts, loaded off the main thread after the dialog appears.
 * createDialog inflates the layout and keeps the progress bar, the content group and the four text
 * views in package-visible fields. In onResume, if the first text view is still empty, the dialog
 * posts a LicenseLoaderRunnable. That runnable starts a LicenseLoadTask, which fills those views
 * and swaps the progress bar for the content.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.R;

public class LicenseDialogFragment extends BaseDialogFragment {

    /**
     * DialogのTAG
     */
    public static final String TAG = LicenseDialogFragment.class.getName();

    /**
     * Whether this view is empty is what onResume uses to decide if the texts still need loading.
     */
    TextView licenseText1;

    TextView licenseText2;

    TextView licenseText3;

    TextView licenseText4;

    /**
     * LicenseLoadTask hides this bar when loading finishes.
     */
    ProgressBar progressBar;

    /**
     * LicenseLoadTask makes this group visible after the texts are set.
     */
    ViewGroup contentsGroup;

    public static LicenseDialogFragment newInstance() {
        // No arguments are needed, because everything shown comes from the layout, string
        // resources and assets.
        return new LicenseDialogFragment();
    }

    @Override
    public final Dialog createDialog() {
        final View licenceLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_license, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.fragment_setting_about_title_license);
        builder.setView(licenceLayout);
        // With a null listener, the AlertDialog's default handling closes the dialog on OK, and
        // the base class then sends RESULT_DISMISS.
        builder.setPositiveButton(R.string.dialog_ok, null);

        this.contentsGroup = (ViewGroup)licenceLayout.findViewById(R.id.viewGroupContents);
        this.progressBar = (ProgressBar)licenceLayout.findViewById(R.id.progressBar);
        this.licenseText1 = (TextView)licenceLayout.findViewById(R.id.textViewLisenceContent);
        this.licenseText2 = (TextView)licenceLayout.findViewById(R.id.textViewLisenceContent2);
        this.licenseText3 = (TextView)licenceLayout.findViewById(R.id.textViewLisenceContent3);
        this.licenseText4 = (TextView)licenceLayout.findViewById(R.id.textViewLisenceContent4);

        Dialog dialog = builder.create();
        // setFlags(flags, mask) changes only the bits in the mask. FLAG_FULLSCREEN is set, and
        // FLAG_LAYOUT_IN_SCREEN, which is in the mask but not in the flags, is cleared.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        return dialog;
    }

    @Override
    public final String getDialogTag() {
        return TAG;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Text already present means an earlier load finished, so a later resume does not reload.
        if (TextUtils.isEmpty(this.licenseText1.getText())) {
            // The 10 ms delay lets onResume return first, and the runnable then starts the
            // background task.
            new Handler(Looper.getMainLooper()).postDelayed(new LicenseLoaderRunnable(this), 10);
        }
    }
}
