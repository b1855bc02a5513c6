/*
 * Links the lock screen's sliding passcode panel to the keyboard and controls. The previous offset
 * gives the slide direction: moving up past 0.94 shows the soft keyboard for passcodeEdit, and
 * moving down below 0.4 hides it. For example, 0.5 to 0.3 hides the keyboard, while 0.3 to 0.35
 * does nothing. When expanded, the close button is shown and the right header is not clickable;
 * collapsing reverses both and clears the typed passcode.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;

// ロック画面のパスコード入力画面のリスナー
final class LockScreenPanelListener implements PanelSlideListener {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	// 前回のパネルのスライド状態
	private float lastOffset;

	LockScreenPanelListener(LockScreenActivity activity) {
		this.activity = activity;
		// Starting at 0 makes the first slide compare against the collapsed position.
		this.lastOffset = 0.0f;
	}

	// パネルがスライドした際に呼ばれる
	@Override
	public final void onPanelSlide(View panel, float slideOffset) {

		// スライド状態に応じて処理を実行する
		if (slideOffset < 0.4f && lastOffset > slideOffset) {

			// ロック画面を折りたたむ
			activity.hideSoftKeyboard();

		} else if (slideOffset > 0.94f && lastOffset < slideOffset) {

			// キーボードを表示する
			activity.showSoftKeyboard(activity.passcodeEdit);

		}

		// 前回のスライド状態を更新する
		lastOffset = slideOffset;
	}

	// パネルが展開された際に呼ばれる
	@Override
	public final void onPanelExpanded(View panel) {

		// 閉じるボタンを表示する
		activity.closeButton.setVisibility(View.VISIBLE);

		// スライド時のヘッダーをクリックできなくする
		activity.slideHeaderRight.setClickable(false);

	}

	// パネルが折りたたまれた際に呼ばれる
	@Override
	public final void onPanelCollapsed(View panel) {

		// 閉じるボタンを隠す
		activity.closeButton.setVisibility(View.INVISIBLE);

		// スライド時のヘッダーをクリック可能にする
		activity.slideHeaderRight.setClickable(true);

		// 入力中のパスコードをクリアする
		activity.passcodeEdit.setText(null);

	}

	// パネルが隠された際に呼ばれる
	@Override
	public final void onPanelHidden(View panel) {
	}

	// パネルがアンカーされた際に呼ばれる
	@Override
	public final void onPanelAnchored(View panel) {
	}
}
