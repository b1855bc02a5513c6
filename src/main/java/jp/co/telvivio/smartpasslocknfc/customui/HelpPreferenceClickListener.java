/*
 * Passes help button clicks to the listener currently stored in its HelpPreference; the field is
 * read at click time, so a later setHelpClickListener takes effect, and with none set the click is
 * ignored.
 */
package jp.co.telvivio.smartpasslocknfc.customui;

import android.view.View;

/**
 * ヘルプボタン押下のリスナー。
 * 
 * プリファレンスリストのヘルプ押下時のリスナー。
 */
final class HelpPreferenceClickListener implements View.OnClickListener {
	/** ヘルプ付きPreference */
	final HelpPreference owner;
	
	HelpPreferenceClickListener(HelpPreference owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
    	// ヘルプ 
    	if(owner.helpClickListener != null) {
    		owner.helpClickListener.onClick(v);
    	}
	}
}
