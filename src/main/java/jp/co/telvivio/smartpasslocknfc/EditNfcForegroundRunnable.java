/*
 * Turns on NFC foreground dispatch for the tag-editing activity so tags scanned while it is in
 * front are delivered to it. A missing adapter or any exception asks the activity to schedule
 * another attempt. A disabled NFC radio instead shows a notice and opens the NFC settings screen
 * for a result, with no retry.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;

import jp.co.telvivio.smartpasslocknfc.utility.NfcUtils;

final class EditNfcForegroundRunnable implements Runnable
{

    final EditNFCTagActivity activity;

    EditNfcForegroundRunnable(EditNFCTagActivity editNFCTagActivity)
    {
        activity = editNFCTagActivity;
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
                if (!activity.nfcAdapter.isEnabled())
                {
                    Toast.makeText(activity.getApplicationContext(), R.string.alert_disabled_nfc, Toast.LENGTH_LONG)
                            .show();
                    // NFC設定画面に遷移
                    NfcUtils.openNfcSettingsForResult(activity);
                    // Returns before the restart check, so no retry is scheduled on this path.
                    return;
                }
                // 端末にはNFCモジュールが存在し、ONになってるとき
                // アクティビティ用の同一機能キャンセル
                Intent intentSelf = new Intent(activity, activity.getClass());
                // SINGLE_TOP makes tag intents reach the running instance instead of starting a
                // new copy of the activity.
                intentSelf.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Any earlier PendingIntent matching this intent is cancelled first, so the one
                // created next is a fresh token rather than a reused one.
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
            // Exceptions are only logged; they count as failure so a retry is scheduled below.
            isSuccess = false;
        }

        if (!isSuccess)
        {
            // 失敗時
            activity.scheduleNfcRestart();
        }
    }
}
