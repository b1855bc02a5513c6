/*
 * Pushes NfcTagListFragment from SettingsFragment each time the tag list preference is clicked,
 * and reports every click as handled.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.preference.Preference;

final class TagListPreferenceClickListener implements
		Preference.OnPreferenceClickListener {
	final SettingsFragment fragment;

	TagListPreferenceClickListener(SettingsFragment frag) {
		fragment = frag;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		NfcTagListFragment tagListFragment = NfcTagListFragment.newInstance();
		BaseFragment.showFragment(
				fragment.getFragmentManager(), tagListFragment, true);
		return true;
	}
}
