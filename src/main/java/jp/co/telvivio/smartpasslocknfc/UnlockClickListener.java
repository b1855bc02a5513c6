/*
 * Click handler that submits the passcode through checkPassword, the same path
 * PasswordEditorListener uses for Done and Enter.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.view.View;

// ロック解除を実行するボタンのクリックリスナー
final class UnlockClickListener implements View.OnClickListener {
	final LockScreenActivity activity;

	UnlockClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {

		// ロックを解除して閉じる
		activity.checkPassword();

	}
}
