/*
 * Enables NFC foreground dispatch for the initial-setup activity: with an enabled adapter it
 * rebuilds a single-top PendingIntent to itself and registers it with no filters, so every scanned
 * tag comes back to this activity. A disabled radio shows a notice, opens NFC settings without
 * waiting for a result and ends without retry. A null adapter or any thrown exception falls
 * through to scheduleNfcRestart on the activity.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;

import jp.co.telvivio.smartpasslocknfc.utility.NfcUtils;

/**
 * NFCのフォアグラウンドディスパッチを有効にする.
 */
final class InitNfcForegroundRunnable implements Runnable
{
    /** The activity. */
    final InitSettingsActivity activity;

    /**
     * Instantiates a new runnable.
     * 
     * @param initSettingsActivity
     *            the activity
     */
    InitNfcForegroundRunnable(InitSettingsActivity initSettingsActivity)
    {
        activity = initSettingsActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {
        boolean isSuccess = true;
        activity.initNfcAdapter();
        try
        {
            // NFCモジュールが利用可能チェック・起動
            if (activity.nfcAdapter != null)
            {
                // isEnabled is checked before touching PendingIntents, so a disabled radio never
                // gets dispatch registered.
                if (!activity.nfcAdapter.isEnabled())
                {
                    Toast.makeText(activity.getApplicationContext(), R.string.alert_disabled_nfc, Toast.LENGTH_LONG)
                            .show();
                    // NFC設定画面に遷移
                    NfcUtils.openNfcSettings(activity);
                    // Leaving here skips the failure check, so opening settings never schedules a
                    // restart.
                    return;
                }
                // 端末にはNFCモジュールが存在し、ONになってるとき
                // アクティビティ用の同一機能キャンセル
                Intent intentSelf = new Intent(activity, activity.getClass());
                intentSelf.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Cancelling the matching PendingIntent first forces the next getActivity call to
                // build a new one instead of returning the old token.
                PendingIntent.getActivity(activity, 0, intentSelf, 0).cancel();

                // アクティビティ用の同一機能取得
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intentSelf, 0);

                // 同一機能を優先実行
                activity.nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
            }
            else
            {
                // NFCモジュールが使用不可
                isSuccess = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception is logged and treated like a missing adapter, so a restart is
            // scheduled below.
            isSuccess = false;
        }

        if (!isSuccess)
        {
            // 失敗時
            activity.scheduleNfcRestart();
        }

    }
}
