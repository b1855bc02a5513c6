/*
 * Shows a confirmation layout whose OK and cancel buttons share one listener, which records the
 * choice in dialogConfirmed. The choice is acted on only when the activity stops. If it was
 * confirmed and this app is now the default home, a preference-changed local broadcast is sent,
 * the NFC lock flag is saved as true and the register service is restarted. A confirmed dialog
 * then finishes either way.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

public class AlertDefaultHomeDialogActivity extends android.support.v7.app.AppCompatActivity {
	// ダイアログでの選択結果(リスナーから設定される)

	boolean dialogConfirmed = false;

	/**
	 * OK/キャンセルボタンのリスナー
	 */
	private final View.OnClickListener clickListener = new DefaultHomeClickListener(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_default_home);
		findViewById(R.id.ok).setOnClickListener(clickListener);
		findViewById(R.id.cancel).setOnClickListener(clickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reset on each start so only a confirmation made while this instance was visible is acted
		// on at the next stop.
		dialogConfirmed = false;
	}

	@Override
	protected void onStop() {
		if (dialogConfirmed) {
			dialogConfirmed = false;
			if (LauncherUtils.isAppDefaultHome(this)) {
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("jp.co.telvivio.smartpasslocknfc.ACTION_CHANGED_PREFERENCE"));
				LauncherPrefs.saveBoolean("KEY_ENABLED_NFCLOCK", true);
				LauncherUtils.restartRegisterService(this);
			}
			finish();
		}
		super.onStop();
	}

}
