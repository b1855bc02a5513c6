package jp.co.telvivio.smartpasslocknfc.billing;

import java.util.ArrayList;

/**
 * 購入済み商品一覧を取得するコールバック
 */
interface PurchaseCallback {

    /**
     * 続きがない場合はこのコールバック
     * @param purchaseableProductIds 購入済み商品リスト
     */
    void onPurchasesLoaded(ArrayList purchaseableProductIds);


    /**
     * 続きがある場合はこのコールバック
     * @param purchaseableProductIds 購入済み商品リスト
     * @param continuationToken 継続TOKEN
     */
    void onPurchasesLoadedWithToken(ArrayList purchaseableProductIds,
            String continuationToken);
}
