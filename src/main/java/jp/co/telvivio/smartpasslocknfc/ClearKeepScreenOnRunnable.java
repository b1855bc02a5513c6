/*
 * Task that clears the keep-screen-on window flag on the lock screen activity when run, so the
 * screen can time out normally again.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.view.WindowManager;

// 画面を常にオンにする設定を解除するRunnableクラス
final class ClearKeepScreenOnRunnable implements Runnable {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	ClearKeepScreenOnRunnable(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// ウインドウ設定: スクリーンを常時点灯するフラグを無効化する
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

}
