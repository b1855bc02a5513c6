/*
 * Turning the switch on while another app is default home shows a dialog aimed back at the
 * fragment with request code 2, and the change is rejected. In every other case the monitoring
 * service is restarted, then stopped outright when the switch goes off, and the fragment's watch
 * flag follows the new value.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.preference.Preference;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.dialog.CustomLayoutDialogFragment;
import jp.co.telvivio.smartpasslocknfc.service.WatchActivityService;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

/**
 * Gates turning the NFC lock switch on until this app is the default home.
 */
final class NfcLockPreferenceChangeListener implements
		Preference.OnPreferenceChangeListener {
	final SettingsFragment fragment;

	NfcLockPreferenceChangeListener(SettingsFragment frag) {
		fragment = frag;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		boolean isChecked = ((Boolean) newValue).booleanValue();

		boolean result = true;

		if (isChecked && !LauncherUtils.isAppDefaultHome(fragment.getActivity())) {
			// 「次へ」表示のみのコンテキストダイアログ
			String okButton = fragment
					.getString(R.string.fragment_init_button_next);
			CustomLayoutDialogFragment dialog = CustomLayoutDialogFragment
					.newInstanceWithOkText(okButton);

			dialog.showWithTargetAndTag(fragment.getFragmentManager(),
					fragment, 2,
					"TAG_DIALOG_REQUIRE_DEFAULT_HOME");

			// Returning false keeps the preference from storing the new value, so the switch stays
			// off.
			result = false;

		} else {

			// 監視サービス再起動
			LauncherUtils.restartRegisterService(fragment
					.getActivity());

			if (!isChecked) {
				// Clears the service's remembered package before stopping it.
				WatchActivityService.setLastKilledPackage(null);
				WatchActivityService.stopService(fragment
						.getActivity().getApplicationContext());
			}

			fragment.setWatchEnabled(isChecked);
			result = true;
		}

		return result;
	}
}
