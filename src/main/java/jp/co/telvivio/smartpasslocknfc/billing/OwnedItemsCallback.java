/*
 * Receives inventory PurchaseTask results. A token result starts another task that carries the
 * token and the received items. onPurchasesLoaded clears the helper's task and passes the items to
 * onQueryFinished.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

import java.util.ArrayList;

// 購入済商品一覧問い合わせリスナ
final class OwnedItemsCallback implements PurchaseCallback {

	// 課金ヘルパーへの参照
	private final BillingHelper helper;

	OwnedItemsCallback(BillingHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onPurchasesLoaded(ArrayList prItems) {
		// Clearing the task lets the next non-refresh queryInventory start a new query.
		helper.inventoryTask = null;

		// 購入済み商品一覧を通知する
		if (null != helper.listener) {
			helper.listener.onQueryFinished(prItems);
		}
	}

	@Override
	public final void onPurchasesLoadedWithToken(ArrayList prItems, String token) {
		helper.inventoryTask = new PurchaseTask(helper, helper.inventoryListener);
		helper.inventoryTask.execute(helper.service, token, prItems);
	}
}
