package jp.co.telvivio.smartpasslocknfc.billing;

// 商品の詳細情報
final class SkuDetails {

	// 商品ID
	String sku;

	// 商品タイプ
	String type;

	// 価格
	String price;

	// タイトル
	String title;

	// 説明
	String description;
}
