/*
 * Connection callback for the billing binding. It publishes the bound interface on the helper and
 * notifies BillingHandler, which starts the inventory query on message 1.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

// 課金サービス接続
final class BillingServiceConnection implements ServiceConnection {

	// 課金ヘルパーへの参照
	private final BillingHelper helper;

	BillingServiceConnection(BillingHelper helper) {
		this.helper = helper;
	}

	// 接続完了時
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.helper.service = IInAppBillingService.Stub.asInterface(binder);
		this.helper.handler.sendEmptyMessage(1);
	}

	// 切断時
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// With service cleared, launchPurchaseFlow returns -1 until a reconnect. Message 0 has no
		// handler case and is ignored.
		this.helper.service = null;
		this.helper.handler.sendEmptyMessage(0);
	}

}
