/*
 * Task that asks the lock screen activity to re-check the NFC adapter state, but only while
 * LauncherUtils reports the boot receiver as registered; otherwise it does nothing.
 */
package jp.co.telvivio.smartpasslocknfc;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

// 条件を満たす場合にロック画面を更新するRunnableクラス
final class LockCheckRunnable implements Runnable {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	LockCheckRunnable(LockScreenActivity activity) {
		this.activity = activity;
	}

	// 状態を確認してロック画面を更新する処理
	@Override
	public final void run() {
		if (LauncherUtils.isBootReceiverRegistered(activity.getApplicationContext())) {
			activity.checkNfcAdapterState();
		}
	}

}
