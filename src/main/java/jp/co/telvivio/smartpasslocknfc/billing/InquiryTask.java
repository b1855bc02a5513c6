/*
 * Runs a billing-service SKU detail query off the UI thread and hands the resulting Bundle to an
 * InquiryCallback on the UI thread. doInBackground passes its arguments to reqInquiryItem, which
 * returns null unless it gets a service, a package name and a SKU query Bundle. onPostExecute
 * casts the result and calls the listener only when listenerRef is set and its referent still
 * exists.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

import android.os.AsyncTask;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.lang.ref.WeakReference;

/**
 * 商品詳細問い合わせクラス
 */
final class InquiryTask extends AsyncTask {

    // 弱参照
    private WeakReference listenerRef;

    /**
     * 非同期実行されるメインメソッド
     * @param objects Object配列
     * @return 商品詳細のBundle または null
     */
    @Override
    protected final Object doInBackground(Object... objects) {
        // 商品の詳細を取得
        return reqInquiryItem(objects);
    }

    /**
     * 非同期実行後呼び出し
     * @param o 処理完了後の戻り値
     */
    @Override
    protected final void onPostExecute(Object o) {
        // 商品の詳細を渡す
        Bundle bundle = (Bundle) o;
        // 弱参照Listener（未設定ならnull）
        InquiryCallback inquiryCallback = this.listenerRef != null
                ? (InquiryCallback) this.listenerRef.get() : null;
        if(inquiryCallback != null) {
            // 結果を戻す
            inquiryCallback.onInquiryResult(bundle);
        }
    }

    /**
     * 商品の詳細を問い合わせる
     * @param params 受け取りObject配列
     * @return 商品詳細のBundle または null
     */
    private static Bundle reqInquiryItem(Object... params) {
        // 結果用
        Bundle inAppItemList = null;
        // 第1引数
        IInAppBillingService billingService = null;
        // 第2引数
        String packageName = null;
        // 第3引数
        Bundle querySkus = null;
        // Arguments are read only when exactly three are passed, in the order service, package
        // name, SKU Bundle; a wrong type at any position leaves that value null.
        if(params.length == 3) {
            if(params[0] instanceof IInAppBillingService)
                billingService = (IInAppBillingService) params[0];
            if(params[1] instanceof String)
                packageName = (String) params[1];
            if(params[2] instanceof Bundle)
                querySkus = (Bundle) params[2];
        }

        // Any missing argument ends the query with null, and onPostExecute still passes that null
        // to the callback.
        if( billingService == null
            || packageName == null
            || querySkus == null) {
                return null;
        }

        // API version 3 and the "inapp" item type are requested; an exception leaves inAppItemList
        // null, so callers see a failure only as a null Bundle.
        try {
            // 商品の詳細を問い合わせ
            inAppItemList = billingService.getSkuDetails(3, packageName, "inapp", querySkus);
        } catch (Exception e) {
            // ここではいかなるエラーも無視
        }

        return inAppItemList;
    }
}
