/*
 * Task that enables NFC foreground dispatch for the lock screen activity. Because no filters are
 * given, discovered tags go to a pending intent aimed at the activity itself. It does nothing
 * unless the activity is resumed and not finishing. If no adapter is available or any step throws,
 * it asks the activity to schedule another attempt through postRetryNfc.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.app.PendingIntent;
import android.content.Intent;

// NFCインテントの監視を有効化するRunnableクラス
final class NfcDispatchRunnable implements Runnable {

	// ロック画面アクティビティへの参照
	final LockScreenActivity activity;

	NfcDispatchRunnable(LockScreenActivity activity) {
		this.activity = activity;
	}

	// NFCの監視を設定する処理
	@Override
	public final void run() {

		// ロック画面アクティビティがフォアグラウンドの場合のみ処理する
		if (!activity.isResumed || activity.isFinishing()) {
			return;
		}

		boolean enableNfcSucc = false;

		// NFCアダプタを取得する
		activity.initNfcAdapter();

		try {
			if (activity.nfcAdapter != null) {

				// アプリをフォアグラウンドに設定する
				activity.postForegroundTask();

				// NFC受信用のインテント（ロック画面アクティビティ宛て）
				Intent intent = new Intent(activity, activity.getClass());
				// SINGLE_TOP lets a tag intent reach the running activity instance instead of
				// stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// すでに起動されている場合は一度キャンセル
				PendingIntent.getActivity(activity, 0, intent, 0).cancel();

				// 保留インテント
				PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);

				// フォアグラウンド通知を登録
				activity.nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);

				// 正常に実行された場合は次の処理に進む
				enableNfcSucc = true;

			}
		} catch (Exception e) {

			// スタックトレースを出力
			e.printStackTrace();

		}

		// 失敗している場合はリトライを設定
		if (!enableNfcSucc) {

			// 再度処理を設定する
			activity.postRetryNfc();

		}
	}

}
