/*
 * Handles taps on the about screen's preferences and picks an action by preference key. The
 * company entry opens the URL held in a string resource, the developer entry opens a mail composer
 * addressed to a string-resource address, and the license entry shows a license dialog.
 * AboutFragment creates one instance and attaches it to all three preferences, so the key strings
 * here must match the ones it looks up.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.dialog.LicenseDialogFragment;

final class AboutClickListener implements Preference.OnPreferenceClickListener {
    //========================================================
    //  Fields
    //========================================================
    final AboutFragment fragment;

    //========================================================
    //  Constructors
    //========================================================
    AboutClickListener(AboutFragment fragment) {
        super();

        this.fragment = fragment;
    }

    //========================================================
    //  Methods of OnPreferenceClickListener
    //========================================================
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if(key.equals("companyKey")) {
            String url = fragment.getString(R.string.fragment_setting_about_summary_company);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.startActivity(intent);
        } else if(key.equals("developerKey")) {
            String mail = fragment.getString(R.string.fragment_setting_about_summary_developer);
            // Using ACTION_SENDTO with a "mailto:" URI limits the handlers to apps that accept
            // that scheme.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail));
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // メールアプリがない端末では何もしない
            }
        } else if(key.equals("licenseKey")) {
            // This local variable shadows the field, which is why the next line reaches the host
            // through this.fragment.
            LicenseDialogFragment fragment = LicenseDialogFragment.newInstance();
            fragment.show(this.fragment.getFragmentManager());
        }

        // True is returned for every key, including unknown ones, so each click counts as handled.
        return true;
    }
}
