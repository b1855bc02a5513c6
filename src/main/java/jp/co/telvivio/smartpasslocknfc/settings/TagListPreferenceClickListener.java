package jp.co.telvivio.smartpasslocknfc.settings;

import android.preference.Preference;

/**
 * Opens the NFC tag list for any click, whatever the preference key, and always consumes the
 * click.
 */
final class LicensePreferenceClickListener implements
		Preference.OnPreferenceClickListener {
	final SettingsFragment fragment;

	LicensePreferenceClickListener(SettingsFragment frag) {
		fragment = frag;
	}

	@Override
	public final boolean onPreferenceClick(Preference preferenece) {
		NfcTagListFragment dialog = NfcTagListFragment.newInstance();
		BaseFragment.showFragment(
				fragment.getFragmentManager(), dialog, true);
		return true;
	}
}
