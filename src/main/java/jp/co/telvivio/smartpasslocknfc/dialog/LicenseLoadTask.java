/*
 * AsyncTask that reads four licence texts from the app's assets on a worker thread and places them
 * into a LicenseDialogFragment's views on the main thread. doInBackground returns the texts as a
 * list in a fixed order. onPostExecute hides the progress bar, sets the texts and shows the
 * content group.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.os.AsyncTask;
import android.view.View;

import jp.co.telvivio.smartpasslocknfc.utility.AssetUtils;

import java.util.ArrayList;
import java.util.List;

final class LicenseLoadTask extends AsyncTask<Object, Void, Object> {

    private final LicenseDialogFragment owner;

    LicenseLoadTask(final LicenseDialogFragment aLicenseDialog) {
        super();
        this.owner = aLicenseDialog;
    }

    @Override
    protected final Object doInBackground(final Object... params) {

        final List<String> licenseTexts = new ArrayList<String>();

        // The order of these four reads fixes which view shows which licence: index 0 goes to
        // licenseText1, and so on up to index 3 and licenseText4.
        licenseTexts.add(AssetUtils.readText(this.owner.getActivity().getResources(), "guava_license.txt"));
        licenseTexts.add(AssetUtils.readText(this.owner.getActivity().getResources(), "support_v4_preffragment_license.txt"));
        licenseTexts.add(AssetUtils.readText(this.owner.getActivity().getResources(), "slideuppanel_license.txt"));
        licenseTexts.add(AssetUtils.readText(this.owner.getActivity().getResources(), "google_material_icons.txt"));
        return licenseTexts;
    }

    @Override
    protected final void onPostExecute(final Object aLicenseTexts) {

        @SuppressWarnings("unchecked")
        final List<String> licenses = (List<String>)aLicenseTexts;

        // The views are null until the dialog's createDialog() has run, so each one is checked.
        if (null != this.owner.progressBar) {
            this.owner.progressBar.setVisibility(View.GONE);
        }

        // The list built in doInBackground always has four entries, and the check guards the
        // positional mapping below.
        if (null != licenses && licenses.size() == 4) {
            if (null != this.owner.licenseText1) {
                this.owner.licenseText1.setText(licenses.get(0));
            }

            if (null != this.owner.licenseText2) {
                this.owner.licenseText2.setText(licenses.get(1));
            }

            if (null != this.owner.licenseText3) {
                this.owner.licenseText3.setText(licenses.get(2));
            }

            if (null != this.owner.licenseText4) {
                this.owner.licenseText4.setText(licenses.get(3));
            }

        }

        // Shown last, after the progress bar is gone and the texts are in place.
        if (null != this.owner.contentsGroup) {
            this.owner.contentsGroup.setVisibility(View.VISIBLE);
        }
    }
}
