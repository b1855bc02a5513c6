package jp.co.telvivio.smartpasslocknfc.nfctag;

import java.io.Serializable;

/**
 * In-App購入情報を保持するクラス
 *
 */
public final class PurchaseInfo
        implements Serializable {

    /* 商品ID */
    private String sku;

    /* 開発者ペイロード */
    private String payload;

    /* 有効かどうか */
    private boolean active;

    /**
     * コンストラクタ
     */
    public PurchaseInfo() {
    }

    /**
     * コンストラクタ
     * @param newSku 商品ID
     * @param newPayload 開発者ペイロード
     */
    public PurchaseInfo(String newSku, String newPayload) {
        this.sku = newSku;
        this.payload = newPayload;
        this.active = true;
    }

    /**
     * 商品IDを取得する
     * @return 商品ID
     */
    public final String getSku() {
        return sku;
    }

    /**
     * 商品IDを設定する
     * @param newSku 商品ID
     */
    public final void setSku(String newSku) {
        this.sku = newSku;
    }

    /**
     * 有効かどうかを設定する
     * @param newActive 有効フラグ
     */
    public final void setActive(boolean newActive) {
        this.active = newActive;
    }

    /**
     * 開発者ペイロードを取得する
     * @return 開発者ペイロード
     */
    public final String getPayload() {
        return payload;
    }

    /**
     * 開発者ペイロードを設定する
     * @param newPayload 開発者ペイロード
     */
    public final void setPayload(String newPayload) {
        this.payload = newPayload;
    }

    /**
     * 有効かどうかを取得する
     * @return 有効フラグ
     */
    public final boolean isActive() {
        return this.active;
    }
}
