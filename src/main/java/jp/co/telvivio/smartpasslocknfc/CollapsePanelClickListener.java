/*
 * Click handler that collapses the lock screen's sliding panel; LockScreenPanelListener reacts to
 * the collapse by hiding the close button and clearing the passcode.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.view.View;

// ロック画面のスライドパネルを畳む閉じるボタンのクリックリスナー
final class CollapsePanelClickListener implements View.OnClickListener {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	CollapsePanelClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {

		// ロック画面のスライドパネルを畳む
		activity.slidingLayout.collapsePanel();

	}

}
