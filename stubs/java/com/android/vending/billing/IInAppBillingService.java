package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

// Stand-in for the store's billing service interface (in-app billing API version 3), written in
// the shape of an AIDL-generated interface but holding only the calls this app makes. There is no
// proxy for calls across processes: asInterface answers only a Binder in this process, such as the
// one StoreBillingService returns from onBind.
public interface IInAppBillingService extends IInterface {

	// 購入画面のインテントを取得する（応答: RESPONSE_CODE, BUY_INTENT）
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	// 購入済み商品を取得する（応答: RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST,
	// INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST, INAPP_CONTINUATION_TOKEN）
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	// 商品の詳細を取得する（skusBundle: ITEM_ID_LIST / 応答: RESPONSE_CODE, DETAILS_LIST）
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	// 購入済み商品を消費する（応答コードを返す）
	int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			throws RemoteException;

	// サービス側の実装の基底クラス
	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		// 同一プロセスの Binder からインタフェースを取り出す（それ以外は null）
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
