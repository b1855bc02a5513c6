package jp.co.telvivio.smartpasslocknfc.billing;

import java.util.ArrayList;

// 課金リスナー
public interface BillingListener {

	// 課金処理準備完了
	void onSetupFinished();

	// 購入完了
	void onPurchaseFinished(String sku);

	// 照会完了
	void onQueryFinished(ArrayList purchasedSkus);

	// 課金処理キャンセル
	void onPurchaseCanceled();

	// 消費処理完了
	void onConsumeFinished(String sku);

	// 課金処理失敗時
	void onPurchaseFailed();

	// リストア完了
	void onRestoreFinished();

}
