/*
 * Handles the passcode switch in SettingsFragment. Turning it on never stores true here: with the
 * add-on purchased it opens the passcode dialog, otherwise it asks SettingsActivity to offer the
 * add-on, and both paths return false. Turning it off clears the stored passcode and refreshes the
 * summary.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.preference.Preference;

import jp.co.telvivio.smartpasslocknfc.SettingsActivity;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;

final class PasscodePreferenceChangeListener implements
		Preference.OnPreferenceChangeListener{
	final SettingsFragment fragment;
	
	PasscodePreferenceChangeListener(SettingsFragment frag){
		fragment = frag;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		boolean isChecked = ((Boolean) newValue).booleanValue();

		boolean result = true;

		if (isChecked) {
			if (LauncherPrefs
					.getBoolean("KEY_PURCHASED_PASSCODE_ADDON", false)) {
				fragment.showPasscodeDialog();
			} else {
				// パスコードアドオン促す
				android.support.v4.app.FragmentActivity activity = fragment.getActivity();
				// The add-on prompt is skipped when the fragment is detached or hosted by some
				// other activity.
				if (null != activity && activity instanceof SettingsActivity) {
					((SettingsActivity) activity).showPasswordAddonDialog();
				}
			}
			result = false;

		} else {
			// 保存されたパスコードをクリア
			LauncherPrefs.saveString("KEY_PASSCODE", null);
			fragment.updatePasscodeSummary();
		}

		return result;
	}
}
