/*
 * Refreshes the lock screen clock once a minute by calling the activity's updateClock on each
 * ACTION_TIME_TICK broadcast; intents with any other action are ignored.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 毎分の時刻通知を受けてロック画面の時計を更新するレシーバ
final class LockScreenTimeTickReceiver extends BroadcastReceiver {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	LockScreenTimeTickReceiver(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			activity.updateClock();
		}
	}

}
