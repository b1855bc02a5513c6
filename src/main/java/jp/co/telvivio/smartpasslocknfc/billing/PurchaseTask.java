/*
 * Loads one page of owned in-app purchases from the billing service in the background, keeps those
 * that pass signature checking and match a configured Product, and may consume the consumable
 * ones. processPurchases reads service, continuation token and output list from its arguments,
 * calls getPurchases and returns the kept SKUs with the next token. Each successful consume goes
 * through publishProgress, so onProgressUpdate passes the SKU to the BillingHelper listener on the
 * UI thread. onPostExecute then calls onPurchasesLoaded or onPurchasesLoadedWithToken depending on
 * whether a token came back, so the caller can start another task with that token to fetch the
 * next page.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.lang.ref.WeakReference;
import java.security.PublicKey;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 購入済み商品一覧を取得するクラス
 */
final class PurchaseTask extends AsyncTask {

    /** 請求に使用するインスタンス */
    final BillingHelper service;
    /** 弱参照 */
    private final WeakReference listenerRef;
    /** 消費フラグ */
    private final boolean autoConsume;

    /**
     * コンストラクタ
     * @param service BillingHelperのインスタンス
     * @param listener PurchaseCallbackを受け取るlistener(弱参照)
     */
    public PurchaseTask(BillingHelper service, PurchaseCallback listener) {

        // 請求に使用するインスタンスをセット
        this.service = service;
        // 弱参照でlistenerを受け取る
        this.listenerRef = new WeakReference(listener);
        // 消費フラグをオフにセット
        this.autoConsume = false;
    }

    /**
     * オーバーロードコンストラクタ（消費フラグをオンにする）
     * @param service BillingHelperのインスタンス
     * @param listener PurchaseCallbackを受け取るlistener(弱参照)
     * @param autoConsume オーバーロード識別用（値は使用しない）
     */
    public PurchaseTask(BillingHelper service, PurchaseCallback listener, byte autoConsume) {

        // 請求に使用するインスタンスをセット
        this.service = service;
        // 弱参照でlistenerを受け取る
        this.listenerRef = new WeakReference(listener);
        // 消費フラグをオンにセット
        this.autoConsume = true;
    }

    /**
     * 非同期実行されるメインメソッド
     * @param objects Object配列
     * @return Object配列または null
     */
    @Override
    protected final Object doInBackground(Object... objects) {
        // 非同期処理をそのまま渡して処理する
        return processPurchases(objects);
    }

    /**
     * 購入済み商品を取得する
     * @param params Object配列
     * @return 購入情報入りのリスト または null
     */
    private Object[] processPurchases(Object... params) {

        // 結果用の変数定義
        Object[] rObj = null;

        // 戻り値母体用定義
        Bundle ownedItems = null;
        // 購入商品IDの待避用定義（リスト）
        ArrayList<String> purchaseableProductIds = new ArrayList<String>();
        // 継続用キー待避用定義
        String continuationToken = null;
        // int レスポンスコード
        int response;
        // ArrayList購入済み商品ID
        ArrayList<String> ownedSkus = null;
        // 購入した商品の情報リスト
        ArrayList<String> purchaseDataList = null;
        // PurchaseDataのsignature。この値でPurchaseDataを検証する
        ArrayList<String> signatureList = null;
        // マーケットが発行するtoken。消費処理時に必要。
        String purchaseToken = null;
        // String packageName
        String packageName;
        // PurchaseData
        String purchaseData;
        // Public Key
        String publicKey;
        // PurchaseData sign
        String signedData = "";

        // 消費チェックのproductId
        String purchasedProductId = null;

        // 第3引数を定義
        if (params.length >= 3) {
            // When given, the third argument is the list that kept SKUs are appended to, so
            // several pages can build up one list; otherwise a new empty list is used.
            purchaseableProductIds = (ArrayList) params[2];
        }
        // 第2引数を定義
        if (params.length >= 2) {
            // The second argument is the token from a previous page; null asks for the first page.
            continuationToken = (String) params[1];
        }
        // 第1引数（BillingService）
        IInAppBillingService service = null;
        if (params.length > 0) {
            // The first argument is the service used for getPurchases; the consume call below uses
            // the BillingHelper's own service field instead.
            service = (IInAppBillingService) params[0];
        }

        // 第1引数が取れない場合、リターンNULL
        if (service == null) {
            // Without a service nothing is queried and null is returned, which onPostExecute
            // reports as onPurchasesLoaded(null).
            return rObj;
        }

        // The query uses API version 3, the package name of the BillingHelper context and the
        // "inapp" type; an exception leaves ownedItems null, and its stack trace is printed only
        // when the exception has no message.
        try {
            // 購入済み商品リストを取得
            ownedItems = service.getPurchases(3,
                    this.service.context.getPackageName(), "inapp",
                    continuationToken);
        } catch (Exception e) {
            // ここではいかなるエラーも無視
            String msg = e.getMessage();
            if (msg == null || msg.length() <= 0) {
                e.printStackTrace();
            }
        }
        // A null Bundle or a non-zero RESPONSE_CODE leaves rObj null, so the listener receives
        // onPurchasesLoaded(null).
        if (ownedItems != null) {
            // レスポンスコードを取得
            response = ownedItems.getInt("RESPONSE_CODE");
            // レスポンスコードが0:OKの場合
            if (response == 0) {
                // 購入済み商品IDリスト
                ownedSkus = ownedItems.getStringArrayList(
                        "INAPP_PURCHASE_ITEM_LIST");
                // PurchaseDataリスト（購入した商品の情報が入っている）
                purchaseDataList = ownedItems.getStringArrayList(
                        "INAPP_PURCHASE_DATA_LIST");
                // 署名
                signatureList = ownedItems.getStringArrayList(
                        "INAPP_DATA_SIGNATURE_LIST");
                // つぎの問い合わせのための継続TOKEN（取得できない場合はnull）
                continuationToken = ownedItems.getString(
                        "INAPP_CONTINUATION_TOKEN");
                // 件数の文字列を作成
                StringBuilder sb = new StringBuilder();
                sb.append("purchaseDataList's size = ");
                sb.append(purchaseDataList.size());
                // 戻り値配列定義
                rObj = new Object[2];
                // ループする
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    // purchaseDataを取得
                    purchaseData = purchaseDataList.get(i);
                    // signatureを取得
                    if (signatureList != null && signatureList.size() > i) {
                        // Signatures are paired with purchase data by index; a missing or shorter
                        // signature list gives an empty signature, which fails the check below
                        // whenever a public key is configured.
                        signedData = signatureList.get(i);
                    } else {
                        signedData = "";
                    }

                    // Public Keyが存在すれば
                    if (!TextUtils.isEmpty(this.service.publicKey)) {

                        // Public Keyを取得
                        publicKey = this.service.publicKey;

                        // 変数定義
                        boolean verifyOk = false;

                        // Public Keyを使用し、PurchaseDataベリファイ
                        if (!TextUtils.isEmpty(purchaseData)
                                && !TextUtils.isEmpty(publicKey)
                                && !TextUtils.isEmpty(signedData)) {

                            // Public Keyをデコード
                            PublicKey key = Security.generatePublicKey(publicKey);

                            // 署名検証
                            verifyOk = Security.verify(key, purchaseData, signedData);

                        } else {

                            // 検証失敗
                            Log.e("IABUtil/Security",
                                    "Purchase verification failed: missing data.");
                        }

                        // 検証に失敗すれば、次のループへ
                        if (!verifyOk) {
                            // Verification runs only when the BillingHelper has a public key; a
                            // purchase that fails the check or lacks data is dropped, so it is
                            // neither consumed nor returned.
                            continue;
                        }
                    }

                    // 配列から商品を取得
                    purchasedProductId = null;
                    if (ownedSkus != null && ownedSkus.size() > i) {
                        // The SKU list is also paired by index, e.g. purchase i = 2 takes
                        // ownedSkus.get(2).
                        purchasedProductId = ownedSkus.get(i);
                    }

                    new StringBuilder(String.valueOf(String.valueOf(i + 1)))
                            .append(".sku=")
                            .append(purchasedProductId)
                            .append(", purchaseData=")
                            .append(purchaseData)
                            .append(", signature=")
                            .append(signedData);

                    // 商品が存在するか確認
                    boolean isExists = false;
                    // itemIndex records which configured Product matched so its consumable flag
                    // can be read below; when SKUs repeat, the first match wins.
                    int itemIndex = 0;
                    // Linear search over the BillingHelper items; a SKU that is not among them is
                    // skipped and is not returned.
                    for (int j = 0; j < this.service.items.length; j++) {
                        if (purchasedProductId.equals(this.service.items[j].sku)) {
                            isExists = true;
                            itemIndex = j;
                            break;
                        }
                    }

                    // 存在しない商品の場合
                    if (isExists == false) {
                        // 次のループへ
                        continue;
                    }

                    sb = new StringBuilder();
                    sb.append("購入済 - ProductID: ");
                    sb.append(purchasedProductId);

                    // 消費が必要な商品なら消費
                    // チェックボックスがオンの場合
                    if (this.autoConsume || this.service.enabled) {
                        // 消費する商品であれば
                        if (this.service.items[itemIndex].consumable) {
                            // A consume is attempted when the task was built with the
                            // three-argument constructor or the BillingHelper enabled flag is set,
                            // and only for a Product marked consumable; the purchaseToken it needs
                            // comes from the purchase JSON.
                            try {
                                // JSONデータをパース
                                JSONObject jsonObject = new JSONObject(purchaseData);
                                // 商品管理ID
                                purchaseToken = jsonObject.getString("purchaseToken");

                                // ここからは消費処理
                                // 商品を消費リクエスト（結果が0:OKなら）
                                packageName = this.service.context.getPackageName();
                                // Only a result of 0 counts as consumed and is reported through
                                // publishProgress; any other code, or a JSON or remote exception,
                                // is ignored, and the SKU is still added to the returned list.
                                int consumeResult = this.service.service.consumePurchase(
                                        3,
                                        packageName,
                                        purchaseToken);

                                sb = new StringBuilder();
                                sb.append("consumeResult: ");
                                sb.append(consumeResult);

                                // 購入済み商品の消費が成功した場合
                                if (consumeResult == 0) {
                                    // 進捗通知
                                    this.publishProgress(purchasedProductId);
                                }
                            } catch (Exception e) {
                                // ここではいかなるエラーも無視
                                String msg = e.getMessage();
                                if (msg == null || msg.length() <= 0) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // 購入済みリストに格納
                    purchaseableProductIds.add(purchasedProductId);
                }
                // 戻り値配列
                rObj[0] = purchaseableProductIds;
                // The token from this response is returned, or null when the service sent none,
                // and onPostExecute treats null as the last page.
                rObj[1] = continuationToken;
            }
        }
        return rObj;
    }

    /**
     * 非同期実行後呼び出し
     * @param result 処理完了後の戻り値
     */
    @Override
    protected final void onPostExecute(Object result) {
        // The result is either null or the two-element array built by processPurchases.
        Object[] obj = (Object[]) result;
        // ArrayList<String>purchaseableProductIds
        ArrayList<String> purchaseableProductIds = null;
        // 継続TOKEN文字列
        String continuationToken = null;
        // 弱参照
        PurchaseCallback listener = (PurchaseCallback) this.listenerRef.get();
        // リスナーが取れた場合
        if (listener != null) {
            // 結果が取れなかった場合
            if (obj == null || obj.length < 2) {
                // エラー通知
                listener.onPurchasesLoaded(null);
            } else {
                // obj[0] is the SKU list and obj[1] the next token; a null or empty token means
                // this was the last page, otherwise the listener gets the token so it can request
                // the next page.
                purchaseableProductIds = (ArrayList<String>) obj[0];
                continuationToken = (String) obj[1];
                // 継続TOKENがない場合
                if (continuationToken == null || continuationToken.length() == 0) {
                    // 結果を通知
                    listener.onPurchasesLoaded(purchaseableProductIds);

                } else {
                    // 継続TOKENを通知
                    listener.onPurchasesLoadedWithToken(purchaseableProductIds, continuationToken);
                }
            }
        }
    }

    /**
     * 途中経過通知
     * @param values 処理途中の状態を通知
     */
    @Override
    protected final void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread for each publishProgress call made after a successful consume, and
        // passes the SKU on only when the BillingHelper has a listener.
        if (values != null && values.length > 0
                && values[0] instanceof String) {
            String updatedProductId = (String) values[0];
            if (this.service.listener != null) {
                this.service.listener.onConsumeFinished(updatedProductId);
            }
        }
    }
}
