/*
 * Receiver for screen-off and user-present broadcasts that adjusts the lock screen window. Screen
 * off clears the turn-screen-on flag that ScreenOnReceiver may have set. An unlock on API 17 or
 * later schedules the activity's pendingCancelTask on its handler 2000 ms later. If KEY_NFCLOCKING
 * is false, it instead unregisters the activity's screenStateReceiver and returns.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;

// スクリーンオフとロック解除を受け取るレシーバ
final class ScreenOffReceiver extends BroadcastReceiver {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	ScreenOffReceiver(LockScreenActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onReceive(Context context, Intent intent) {

		// NFCで状態を切り替えるのを無効にしている場合は、レシーバー登録を解除する
		if (!LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
			try {
				activity.unregisterReceiver(activity.screenStateReceiver);
			} catch (Exception e) {
			}
			return;
		}

		// Broadcasts without an action, and any action other than these two, are ignored.
		if (intent.getAction() != null) {

			// インテントに応じてスクリーンの状態を制御する
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				// スクリーンをオンにするフラグをクリアする
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

			} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

				// ロック解除を検出した場合
				if (LockScreenActivity.isApi17OrLater()) {

					// ハンドラ経由でタスクを遅延実行する
					activity.handler.postDelayed(activity.pendingCancelTask, 2000);

				}

			}
		}
	}

}
