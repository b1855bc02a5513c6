/*
 * Handles messages from BillingServiceConnection: code 1, sent once the service connects, starts a
 * non-refresh inventory query. Other codes, such as the 0 sent on disconnect, are ignored.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

// 課金ハンドラ
final class BillingHandler extends Handler {

	// 課金ヘルパーへの参照
	private final WeakReference ownerRef;

	public BillingHandler(BillingHelper billingHelper) {
		super();
		// The weak reference lets a discarded helper be collected while messages are still queued;
		// those messages are then dropped.
		this.ownerRef = new WeakReference(billingHelper);
	}

	@Override
	public final void handleMessage(Message msg) {
		BillingHelper helper;
		if ((helper = (BillingHelper) ownerRef.get()) != null) {
			switch (msg.what) {

			// サービス接続完了
			case 1:
				helper.queryInventory(false);
				break;

			default:
				break;

			}

		}
	}

}
