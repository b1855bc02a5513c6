/*
 * Connects the custom switch widget to its CustomSwitchPreference: a user toggle is first offered
 * to the preference change listener, and the preference stores the new state only when that
 * listener accepts it.
 */
package jp.co.telvivio.smartpasslocknfc.customui;

import android.widget.CompoundButton;

/**
 * カスタムチェック変更のリスナー。
 * 
 * プリファレンスリストのチェック変更時のリスナー。
 */
final class CustomSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
	/** カスタムスイッチView */
	final CustomSwitchPreference owner;
	
	CustomSwitchCheckListener(CustomSwitchPreference owner) {
		this.owner = owner;
	}
	
	/**
	 * スイッチ変更時の処理
	 * @param buttonView buttonView
	 * @param isChecked チェック状態
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// 変更を通知し、許可されるか確認
        boolean result = owner.callChangeListener(isChecked);
        // A rejected change flips the button back and leaves the stored preference value as it
        // was.
        if(!result) {
            // 変更に失敗 → 元に戻す
        	buttonView.setChecked(!isChecked);
            return;
        }

        // スイッチのチェック状態設定
        owner.setChecked(isChecked);
	}
}
