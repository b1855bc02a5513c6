/*
 * Applies a switch toggle to its HelpAndSwitchPreference only after the preference change listener
 * accepts it.
 */
package jp.co.telvivio.smartpasslocknfc.customui;

import android.widget.CompoundButton;

/**
 * チェック変更のリスナー。
 * 
 * プリファレンスリストのチェック変更時のリスナー。
 */
final class HelpSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

	/** ヘルプ付きスイッチView */
	final HelpAndSwitchPreference owner;
	
	HelpSwitchCheckListener(HelpAndSwitchPreference owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// スイッチの値を変更してみる
		// - true:::: 変更を許可。チェックを反映させる
		// - false::: 変更を拒否。チェックを元に戻す
        boolean result = owner.callChangeListener(isChecked);
        // On rejection the button goes back to its previous state and the stored preference value
        // stays unchanged.
        if(!result) {
            // 変更に失敗 → 元に戻す
        	buttonView.setChecked(!isChecked);
            return;
        }

        // スイッチのチェック状態設定
        owner.setChecked(isChecked);
	}
}
