/*
 * Holds the reserved Google Play static test product IDs, which return fixed purchased, canceled,
 * refunded and unavailable responses.
 */
package jp.co.telvivio.smartpasslocknfc.billingtest;

/** 課金テスト用の商品ID */
public final class TestProductIds {

    public static String testPurchased =
        "android.test.purchased";
    public static String testCanceled =
        "android.test.canceled";
    public static String testRefunded =
        "android.test.refunded";
    public static String testItemUnavailable =
        "android.test.item_unavailable";
}
