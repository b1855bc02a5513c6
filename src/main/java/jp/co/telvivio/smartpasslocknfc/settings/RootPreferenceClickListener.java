/*
 * Routes clicks on SettingsFragment's root preferences by key. The launcher item opens a launcher
 * chooser dialog aimed back at the fragment with request code 1. The add-on item asks
 * SettingsActivity for its tag count add-on dialog, and the about and help items push their
 * fragments. Every click is reported as handled, including keys that match nothing.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.preference.Preference;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.SettingsActivity;
import jp.co.telvivio.smartpasslocknfc.dialog.LauncherChooserDialog;

final class RootPreferenceClickListener implements
		Preference.OnPreferenceClickListener {
	final SettingsFragment fragment;

	RootPreferenceClickListener(SettingsFragment frag) {
		fragment = frag;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("launcherKey")) {
			// 表示中のダイアログがあれば閉じる
			android.support.v4.app.Fragment prev = fragment.getFragmentManager()
					.findFragmentByTag("TAG_DIALOG_SELECTLAUNCHER");
			// Dismissing a chooser still shown under the same tag keeps two from stacking up when
			// the item is tapped again.
			if (prev != null && prev instanceof android.support.v4.app.DialogFragment) {
				((android.support.v4.app.DialogFragment) prev).dismiss();
			}

			String title = fragment
					.getString(R.string.fragment_setting_root_title_dialog_selectlauncher);
			LauncherChooserDialog dialog = LauncherChooserDialog.newInstance(
					title, true);
			dialog.showWithTargetAndTag(fragment.getFragmentManager(), fragment,
					1, "TAG_DIALOG_SELECTLAUNCHER");

		} else if (key.equals("addonKey")) {
			android.support.v4.app.FragmentActivity activity = fragment.getActivity();
			if (null != activity && activity instanceof SettingsActivity) {
				((SettingsActivity) activity).showTagCountAddonDialog();
			}

		} else if (key.equals("aboutKey")) {
			AboutFragment aboutFragment = AboutFragment.newInstance();
			BaseFragment.showFragment(
					fragment.getFragmentManager(), aboutFragment, true);

		} else if (key.equals("helpKey")) {
			HelpFragment helpFragment = HelpFragment.newInstance();
			BaseFragment.showFragment(
					fragment.getFragmentManager(), helpFragment, true);
		}

		return true;
	}

}
