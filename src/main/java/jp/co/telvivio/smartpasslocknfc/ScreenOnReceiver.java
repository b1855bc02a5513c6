/*
 * Receiver for the app's own ACTION_SCREEN_ON broadcast, which wakes the screen for the lock
 * screen. It sets the turn-screen-on window flag. On API 17 or later it also keeps the screen on
 * through a window flag; on older versions it briefly holds a wake lock from the activity's
 * PowerManager instead. If KEY_NFCLOCKING is false, it removes the activity's screenOnReceiver
 * from LocalBroadcastManager and returns.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;

// スクリーンオン通知を受け取るレシーバ
final class ScreenOnReceiver extends BroadcastReceiver {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	ScreenOnReceiver(LockScreenActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onReceive(Context context, Intent intent) {

		// NFCで状態を切り替えるのを無効にしている場合は、レシーバー登録を解除する
		if (!LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
			try {
				LocalBroadcastManager.getInstance(
						activity.getApplicationContext())
						.unregisterReceiver(activity.screenOnReceiver);
			} catch (Exception e) {
			}
			return;
		}

		if (intent.getAction() != null && intent.getAction().equals("jp.co.telvivio.smartpasslocknfc.ACTION_SCREEN_ON")) {

			// ウインドウ設定: スクリーンをオンにするフラグを有効化する
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

			// The keep-on flag stays set until something clears it, for example
			// ClearKeepScreenOnRunnable.
			if (LockScreenActivity.isApi17OrLater()) {

				// ウインドウ設定: スクリーンを常時点灯する
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			} else {

				// パワーマネージャが存在する場合
				if (activity.powerManager != null) {

					// スクリーンを起動する
					PowerManager.WakeLock wakeLock = activity.powerManager
							.newWakeLock(
									PowerManager.SCREEN_DIM_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
									"LockScreenActivity");
					// The timeout releases the lock by itself after 2500 ms. ON_AFTER_RELEASE then
					// keeps the screen lit a little longer, so no explicit release call is needed.
					wakeLock.acquire(2500);

				}
			}
		}

	}

}
