/*
 * Acts only on ACTION_CHANGED_PREFERENCE, the action DefaultHomeCheckReceiver broadcasts after
 * forcing the NFC lock setting off, and passes it on to the fragment's reloadPreferences.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 設定変更の通知を受けて設定画面を読み込み直す。
 */
final class PreferenceChangeReceiver extends BroadcastReceiver {
	final SettingsFragment fragment;

	PreferenceChangeReceiver(SettingsFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("jp.co.telvivio.smartpasslocknfc.ACTION_CHANGED_PREFERENCE".equals(intent.getAction())) {
			fragment.reloadPreferences();
		}
	}
}
