/*
 * Handles a product-details inquiry result. It clears the helper's detailsTask and records the
 * response code, or -1 when there is no result. On code 0 it rebuilds helper.skuDetails from the
 * DETAILS_LIST JSON strings. The listener is not called; callers read skuDetails and responseCode
 * from the helper.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 商品詳細の応答リスナ
final class SkuDetailsCallback implements InquiryCallback {

	// 課金ヘルパーへの参照
	private final BillingHelper helper;

	SkuDetailsCallback(BillingHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onInquiryResult(Bundle result) {
		helper.detailsTask = null;

		// 結果がnullの場合は失敗とする
		if (null == result) {
			helper.responseCode = -1;
			return;
		}

		// 状態コードを取得する。
		helper.responseCode = result.getInt("RESPONSE_CODE");

		// 成功時
		if (helper.responseCode == 0) {

			// 結果から商品一覧を取得する
			ArrayList<String> list = result.getStringArrayList("DETAILS_LIST");
			// A successful response without DETAILS_LIST leaves the previous skuDetails untouched.
			if (null != list) {

				// 既存のSkuリストの内容をクリアしてから作り直す
				if (null != helper.skuDetails) {
					// Old entries are blanked before the list is replaced, so any holder of an old
					// SkuDetails sees null fields.
					for (final Object object : helper.skuDetails) {
						final SkuDetails item = (SkuDetails) object;
						item.sku = null;
						item.type = null;
						item.price = null;
						item.title = null;
						item.description = null;
					}
				}
				helper.skuDetails = new ArrayList();

				// 結果をSkuリストに追加
				for (final String details : list) {
					// An entry missing any of the five keys is skipped entirely. For example,
					// three strings with one lacking price give two items.
					try {
						final JSONObject json = new JSONObject(details);
						final SkuDetails skuDetails = new SkuDetails();
						skuDetails.sku = json.getString("productId");
						skuDetails.type = json.getString("type");
						skuDetails.price = json.getString("price");
						skuDetails.title = json.getString("title");
						skuDetails.description = json.getString("description");
						helper.skuDetails.add(skuDetails);
					} catch (JSONException e) {

						// メッセージがない場合はスタックトレースを表示する
						final String msg = e.getMessage();
						// Either way the entry is skipped; only a message-less exception is
						// printed.
						if (msg != null && msg.length() > 0) {
							continue;
						}
						e.printStackTrace();
					}
				}
			}
		}
	}
}
