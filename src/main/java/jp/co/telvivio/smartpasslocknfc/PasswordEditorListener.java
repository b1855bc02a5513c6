/*
 * Editor action listener on the passcode field. It submits the passcode through checkPassword when
 * the keyboard's Done action fires, or when a hardware Enter key is released without Shift.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// ロック画面のパスコード入力エディタのリスナー
final class PasswordEditorListener implements TextView.OnEditorActionListener {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	PasswordEditorListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	// Enterキー（ソフトキーボードの実行ボタン）が押された場合のみ処理
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;

		if (actionId == EditorInfo.IME_ACTION_DONE) {

			// ソフトキーの実行ボタンが押された場合の処理
			activity.checkPassword();

			ret = true;
		} else if (event != null &&
					event.getAction() == KeyEvent.ACTION_UP &&
					event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
					!event.isShiftPressed()) {

			// Enterキーが押された場合の処理
			activity.checkPassword();

			ret = true;
		}

		// true marks the event as consumed. Other actions, including the Enter key-down event and
		// Shift+Enter, return false and are left to default handling.
		return ret;
	}

}
