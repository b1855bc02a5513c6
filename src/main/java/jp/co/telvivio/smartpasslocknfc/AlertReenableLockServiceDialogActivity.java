/*
 * Shows the lock-service re-enable layout, routes both its OK and cancel buttons to one
 * ReenableLockClickListener built with this activity, and shows no options menu.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class AlertReenableLockServiceDialogActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * OK/キャンセルボタンのリスナー
	 */
	private final View.OnClickListener clickListener = new ReenableLockClickListener(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_reenable_lockservice);
		findViewById(R.id.ok).setOnClickListener(clickListener);
		findViewById(R.id.cancel).setOnClickListener(clickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;
	}
}
