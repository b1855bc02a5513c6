/*
 * Shows the about screen as a preference list loaded from XML and fills the version entry's
 * summary with the app's version name. Taps on the company, developer and license entries all go
 * to one shared AboutClickListener. On each resume it titles and shows the support action bar with
 * an up arrow and turns on its options menu, so the up item reaches onOptionsItemSelected, which
 * pops the back stack.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.view.MenuItem;

import jp.co.telvivio.smartpasslocknfc.R;

public final class AboutFragment extends PreferenceFragment {
    //========================================================
    //  Fields
    //========================================================
    private Preference.OnPreferenceClickListener clickListener = new AboutClickListener(this);

    //========================================================
    //  Factory
    //========================================================
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    //========================================================
    //  Override of Fragment
    //========================================================
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated first, because findPreference below returns entries
        // from this resource.
        addPreferencesFromResource(R.xml.setting_about);
        // If the package lookup fails, the exception is swallowed and the version entry keeps the
        // summary from the XML.
        try {
            // Looks up this app's own package info to read its versionName.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
            String version = pInfo.versionName;
            // The version name is substituted into the summary template; a versionName of "1.2"
            // yields that template with "1.2" filled in.
            String summary = getString(R.string.fragment_setting_about_summary_version, version);
            Preference pref = findPreference("versionKey");
            pref.setSummary(summary);
        } catch (PackageManager.NameNotFoundException e) {}

        // All three entries share one listener, which tells them apart by key.
        findPreference("companyKey").setOnPreferenceClickListener(clickListener);
        findPreference("developerKey").setOnPreferenceClickListener(clickListener);
        findPreference("licenseKey").setOnPreferenceClickListener(clickListener);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home: {
            // The up button returns to the previous fragment on the back stack instead of
            // finishing the activity.
            getFragmentManager().popBackStack();
            result = true;
        } break;
        default: result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The host activity must be an android.support.v7.app.AppCompatActivity, or this cast throws
        // ClassCastException.
        android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.fragment_setting_root_title_about);
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Turns on options-menu callbacks so the up item is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
    }
}
