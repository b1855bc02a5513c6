package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the store's billing service. Unpaid by default: nothing is owned and nothing is
// sold (getBuyIntent answers BILLING_UNAVAILABLE and never gives a buy intent). Only a test's own
// call to grantForTest gives an owned item, with purchase data the test signed with its own key;
// consumePurchase then removes it again. It is not declared in the app's manifest: a test or the
// start command (StartApp) registers it with Robolectric itself.
public class StoreBillingService extends Service {

	// サービスのアクション
	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	// 応答コード
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	// 所有商品（sku → 購入データ・署名）。テストの grantForTest だけが追加する
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	private final IBinder binder = new Billing();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	// テスト用: 商品を所有させる（purchaseDataJson はテスト自身の鍵で signature を付けたもの）
	public static void grantForTest(String sku, String purchaseDataJson, String signature) {
		synchronized (owned) {
			owned.put(sku, new String[] { purchaseDataJson, signature });
		}
	}

	// テスト用: 所有商品をすべて消す
	public static void reset() {
		synchronized (owned) {
			owned.clear();
		}
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	// 課金サービスの実装
	static final class Billing extends IInAppBillingService.Stub {

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			synchronized (owned) {
				if (owned.containsKey(sku)) {
					return response(RESULT_ITEM_ALREADY_OWNED);
				}
			}
			// 販売しない
			return response(RESULT_BILLING_UNAVAILABLE);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (owned) {
				for (Map.Entry<String, String[]> entry : owned.entrySet()) {
					skus.add(entry.getKey());
					data.add(entry.getValue()[0]);
					signatures.add(entry.getValue()[1]);
				}
			}
			Bundle bundle = response(RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		// 販売する商品がないので、詳細リストは空
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type,
				Bundle skusBundle) {
			Bundle bundle = response(RESULT_OK);
			bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return bundle;
		}

		// 所有商品のうち purchaseToken が一致するものだけを消費する
		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (owned) {
				for (Map.Entry<String, String[]> entry : owned.entrySet()) {
					if (purchaseToken.equals(tokenOf(entry.getValue()[0]))) {
						owned.remove(entry.getKey());
						return RESULT_OK;
					}
				}
			}
			return RESULT_ITEM_NOT_OWNED;
		}

		private static String tokenOf(String purchaseData) {
			try {
				return new JSONObject(purchaseData).optString("purchaseToken", null);
			} catch (JSONException e) {
				return null;
			}
		}
	}
}
