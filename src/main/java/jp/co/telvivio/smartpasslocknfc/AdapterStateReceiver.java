/*
 * Reacts to NFC adapter state broadcasts for the lock screen activity: when the adapter has fully
 * turned on or off, it makes the activity disable and then re-enable NFC foreground handling. If
 * the KEY_NFCLOCKING preference is false, it instead unregisters the activity's nfcActionReceiver
 * and ignores the broadcast.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.NfcUtils;

// NFCアダプタの状態変化を受け取るレシーバ
final class AdapterStateReceiver extends BroadcastReceiver {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	AdapterStateReceiver(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		// NFCで状態を切り替えるのを無効にしている場合は、レシーバー登録を解除する
		if (!LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
			// unregisterReceiver throws when the receiver is not registered; swallowing that keeps
			// repeated broadcasts harmless.
			try {
				activity.unregisterReceiver(activity.nfcActionReceiver);
			} catch (Exception e) {
			}
			return;
		}

		// Transitional adapter states are ignored, and a missing state extra counts as STATE_OFF.
		if (intent.getAction() != null && intent.getAction().equals(NfcUtils.ACTION_ADAPTER_STATE_CHANGED)) {

			// アダプターの状態を取得
			int state = intent.getIntExtra(NfcUtils.EXTRA_ADAPTER_STATE, NfcUtils.STATE_OFF);

			// NFCがオフまたはオンになった場合
			if (state == NfcUtils.STATE_OFF || state == NfcUtils.STATE_ON) {

				// フォアグランド処理設定を一度無効にして再度有効化する
				activity.disableNfcForeground();
				activity.enableNfcForeground();

			}
		}
	}

}
