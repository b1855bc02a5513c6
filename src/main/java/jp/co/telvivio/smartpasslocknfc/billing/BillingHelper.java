/*
 * Wraps the Google Play in-app billing service. connect binds the service,
 * BillingServiceConnection stores the binder, and BillingHandler then starts an inventory query
 * run by PurchaseTask. launchPurchaseFlow opens the purchase screen with request code 28893. Its
 * result must be passed back to handleActivityResult, which checks the signature against the
 * public key before telling the BillingListener. setContext must run before launchPurchaseFlow
 * because the package name comes from context. dispose cancels tasks and drops the listener,
 * service and context, and disconnect unbinds.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 課金処理を行うライブラリ
public final class BillingHelper {

	// リクエストタイプ
	private static final String[] ITEM_TYPES = new String[] { "inapp", "inapp", "subs" };

	// オプション: 有効 / 無効
	final boolean enabled;

	// コンテキスト
	Context context = null;

	// リスナ
	BillingListener listener = null;

	// サービス接続
	IInAppBillingService service = null;

	// 商品の詳細情報
	List skuDetails = null;

	// ライセンスキー
	String publicKey = null;

	// 商品一覧
	Product[] items = null;

	// 応答コード
	int responseCode = 0;

	// ハンドラ
	BillingHandler handler = null;

	// 商品詳細取得タスク
	InquiryTask detailsTask = null;

	// 課金・状態確認処理タスク
	PurchaseTask inventoryTask = null;

	// 商品詳細の応答リスナー
	private InquiryCallback responseListener = new SkuDetailsCallback(this);

	// 購入済み商品一覧の応答リスナー
	PurchaseCallback inventoryListener = new OwnedItemsCallback(this);

	// リストアの応答リスナー
	PurchaseCallback consumeListener = new PurchaseRestoreCallback(this);

	// サービス接続完了時に呼ばれるリスナー
	private final ServiceConnection serviceConnection = new BillingServiceConnection(this);

	// コンストラクタ
	public BillingHelper(BillingListener callbackListener, String publicKey) {
		this.enabled = true;
		new StringBuilder("Public Key = ").append(publicKey);
		// The no-argument Handler uses the constructing thread's Looper, so the post-connection
		// inventory query runs on that thread.
		this.handler = new BillingHandler(this);
		this.listener = callbackListener;
		this.publicKey = publicKey;
	}

	// 実際の購入ボタンを押したときの処理
	public final int launchPurchaseFlow(Activity activityForResult, String sku) {
		// -1 means no service, a thrown or null request, or a purchase screen that could not
		// start. Otherwise the result is the service's RESPONSE_CODE, or 0 once the screen is
		// launched.
		int ret = -1;

		// サービスが未接続の場合、エラーを返す
		if (service == null) { return ret;	}

		// 商品タイプ
		String itemType = ITEM_TYPES[0];

		// 保留中インテントのバンドルキー
		String bundleKey = "BUY_INTENT";

		// 返信
		Bundle response;
		// Every purchase uses API version 3, the inapp type and a null developer payload. A null
		// context throws here, and the catch turns that into -1.
		try {

			// サービスへリクエストする。
			response = service.getBuyIntent(3, context.getPackageName(), sku, itemType, null);

			// 応答がない場合はエラーを返す。
			if (response == null) { return ret; }

		} catch (Exception ex) {

			// メッセージがない場合はスタックトレースを表示する
			final String msg = ex.getMessage();
			// Only exceptions without a message get a stack trace; those with a message are
			// dropped silently.
			if (msg == null || msg.length() <= 0) {
				ex.printStackTrace();
			}

			return ret;
		}

		// 応答コードを取得する
		ret = response.getInt("RESPONSE_CODE");

		// 購入インテントの取得　※取得できない場合は応答コードを返す
		final PendingIntent buyIntent = response.getParcelable(bundleKey);
		// Without a buy intent, the service's own response code reaches the caller unchanged.
		if(buyIntent == null)
		{
			return ret;
		}

		// 購入画面の起動に失敗した場合はエラー
		ret = -1;
		// ret was reset to -1 just above, so a failed launch reports -1 rather than the service
		// code.
		try {

			// 購入画面を起動する（結果はリクエストコード28893で返る。FragmentActivity は16ビットを超えるコードを拒む）
			activityForResult.startIntentSenderForResult(buyIntent.getIntentSender(), 28893, new Intent(), 0, 0, 0);

			// 正常終了
			ret = 0;

		} catch (IntentSender.SendIntentException exception) {

			// メッセージがない場合はスタックトレースを表示する
			final String msg = exception.getMessage();
			if (msg == null || msg.length() <= 0) {
				exception.printStackTrace();
			}
		}

		// 0 only means the purchase screen was shown; the outcome arrives later through
		// handleActivityResult.
		return ret;
	}

	// ヘルパーの後始末
	public final void dispose() {

		// 課金処理実行中ならキャンセルする
		if (null != detailsTask && !detailsTask.isCancelled()) {
			// cancel(true) may interrupt a running task, and the helper then stops referencing it.
			detailsTask.cancel(true);
		}
		if (null != detailsTask) {
			detailsTask = null;
		}
		if (null != inventoryTask && !inventoryTask.isCancelled()) {
			inventoryTask.cancel(true);
			inventoryTask = null;
		}
		if (null != inventoryTask) {
			inventoryTask = null;
		}
		// Afterwards launchPurchaseFlow returns -1 until a connection sets service again and
		// setContext is called; the binding itself stays until disconnect.
		listener = null;
		service = null;
		context = null;
	}

	// ActivityResultで返る
	public final void handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Results for other request codes belong to other callers and are ignored.
		if (requestCode != 28893) {
			return;
		}

		// 購入
		if (data != null) {

			// INAPP_PURCHASE_DATA (JSONデータ)を取得
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			// INAPP_DATA_SIGNATURE (購入データの署名)を取得
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// A purchase is reported only for RESULT_OK data whose JSON has a non-empty productId
			// and whose signature verifies. The inventory is refreshed even when verification or
			// parsing fails.
			if(resultCode == Activity.RESULT_OK && purchaseData != null) {
				try {
					final JSONObject jo = new JSONObject(purchaseData);
					final String sku = jo.getString("productId");
					if (!TextUtils.isEmpty(sku) && verifyPurchase(purchaseData, dataSignature)) {
						if (listener != null) {
							listener.onPurchaseFinished(sku);
						}
					}
				} catch (JSONException e) {
					// 購入データの解析に失敗した場合は無視する
				}

				// 商品一覧を更新する
				queryInventory(true);
			}
		}

		// 商品購入キャンセル
		if (resultCode == Activity.RESULT_CANCELED && listener != null) {
			// These checks run even when data is null. RESULT_OK never reaches onPurchaseFailed,
			// even when the purchase was not reported.
			listener.onPurchaseCanceled();
		} else {

			// 商品購入失敗
			if (resultCode != Activity.RESULT_OK && listener != null) {
				listener.onPurchaseFailed();
			}
		}
	}

	// 購入データの署名をライセンスキーで検証する
	private boolean verifyPurchase(String signedData, String signature) {
		// Missing data, signature or key counts as unverified rather than throwing.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
			return false;
		}
		try {
			// The key must be Base64 of an X.509-encoded RSA public key. The signature must be
			// Base64 of an SHA1withRSA signature over the exact UTF-8 bytes of the purchase JSON.
			final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			final Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Bad Base64, a malformed key or an unavailable algorithm all count as an unverified
			// purchase.
			return false;
		}
	}

	// コンテキストの設定
	public final void setContext(Activity activity) {
		// The application context is kept, so the helper does not hold the activity itself.
		this.context = activity.getApplicationContext();
	}

	// 商品一覧
	public final void setItems(final Product[] products) {
		items = products;
	}

	// 商品一覧問い合わせ
	public final boolean queryInventory(boolean refresh) {
		// A new query starts when refresh is true or no live task exists; otherwise it returns
		// false and the running task continues. onSetupFinished fires on every start, including
		// the refresh after each purchase.
		boolean ret = false;

		// リフレッシュ要求
		if (refresh || inventoryTask == null || inventoryTask.isCancelled()) {

			// リスナのReady通知
			if (null != listener) {
				listener.onSetupFinished();
			}

			// タスクの停止
			if (inventoryTask != null && !inventoryTask.isCancelled()) {
				// The old task is cancelled before the field is replaced, so only the newest task
				// stays referenced.
				inventoryTask.cancel(true);
			}

			// タスク実行
			inventoryTask = new PurchaseTask(this, inventoryListener);
			// service is passed as it is now, which is null if this runs before the connection
			// completes.
			inventoryTask.execute(service);
			ret = true;

		}
		return ret;
	}

	// サービスに接続する
	public final void connect(Activity activity) {
		// Binds to the first service that answers the billing BIND intent. When none answers,
		// nothing is bound and no callback follows.
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentServices(
				new Intent("com.android.vending.billing.InAppBillingService.BIND"), 0);
		if (list != null && list.size() > 0)
		{
			ServiceInfo si = list.get(0).serviceInfo;
			final Intent intent = new Intent();
			// An explicit component is used because newer Android releases reject implicit intents
			// for bindService.
			intent.setComponent(new ComponentName(si.applicationInfo.packageName, si.name));
			boolean res = activity.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
			if (!res && listener != null) {
				// 接続失敗時の通知は行わない
			}
		}
	}

	// サービス切断
	public final void disconnect(Activity activity) {
		// Must follow a connect that actually bound, since unbindService throws for a connection
		// that is not bound.
		if (serviceConnection != null) {
			activity.unbindService(serviceConnection);
		}
	}

}
