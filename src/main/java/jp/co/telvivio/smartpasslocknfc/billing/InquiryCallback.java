package jp.co.telvivio.smartpasslocknfc.billing;

import android.os.Bundle;

/**
 * 商品詳細問い合わせのコールバック
 */
interface InquiryCallback {
    /**
     * 詳細を表すコールバック
     * @param bundle 商品詳細情報
     */
    void onInquiryResult(Bundle bundle);
}
