/*
 * Refreshes the in-call screen's clock by calling the activity's updateClock on each per-minute
 * ACTION_TIME_TICK broadcast; any other action does nothing.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 毎分の時刻通知を受けて通話中画面の時計を更新するレシーバ
final class TimeTickReceiver extends BroadcastReceiver {

	// 通話中画面アクティビティへの参照
	final InCallingActivity activity;

	TimeTickReceiver(InCallingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			activity.updateClock();
		}
	}

}
