/*
 * Same paging pattern as OwnedItemsCallback, but for restores. Each token result runs another
 * PurchaseTask with consumeListener and the extra byte argument. onPurchasesLoaded clears the task
 * and calls onRestoreFinished without passing the items.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

import java.util.ArrayList;

// 購入リストア作業時のリスナー
final class PurchaseRestoreCallback implements PurchaseCallback {
	// 課金ヘルパーへの参照
	private final BillingHelper helper;

	PurchaseRestoreCallback(BillingHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onPurchasesLoaded(ArrayList prItems) {
		helper.inventoryTask = null;
		if (null != helper.listener) {
			helper.listener.onRestoreFinished();
		}
	}

	@Override
	public final void onPurchasesLoadedWithToken(ArrayList prItems, String token) {
		helper.inventoryTask = new PurchaseTask(helper, helper.consumeListener, (byte) 0);
		helper.inventoryTask.execute(helper.service, token, prItems);
	}

}
