/*
 * Shows the lock screen's in-call view while a call is ringing or active, and hides it once the
 * phone returns to idle.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

// 電話の着信表示を切り替えるリスナー
final class LockScreenCallStateListener extends PhoneStateListener {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	LockScreenCallStateListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {

		// If the activity has no in-call view, every state change is ignored.
		if (activity.inCallingView != null) {

			// 電話の着信表示を切り替え
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Below KitKat the view keeps its current visibility. From KitKat on, IDLE hides
				// it and any other state shows it.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:

					// 待ち受け中の場合は非表示
					activity.inCallingView.setVisibility(View.INVISIBLE);

					break;
				default:

					// 待ち受け以外の場合は表示
					activity.inCallingView.setVisibility(View.VISIBLE);

					break;
				}
			}

		}

	}

}
