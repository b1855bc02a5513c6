/*
 * Handles the one-shot local broadcast that the lock screen waits for after a restart. It first
 * unregisters itself from LocalBroadcastManager so it acts once, then either resumes lock-time
 * monitoring or, when the lock flag is off, unlocks and closes the activity. It relies on the
 * activity's bootReceiver field holding this instance and on the activity keeping its isResumed
 * flag current.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import jp.co.telvivio.smartpasslocknfc.service.WatchActivityService;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;

/**
 * 受信クラス：再起動指示.
 */
final class BootReceiver extends BroadcastReceiver
{

    /** The activity. */
    final LockScreenActivity activity;

    /**
     * Instantiates a new receiver.
     * 
     * @param lockScreenActivity
     *            the activity
     */
    BootReceiver(LockScreenActivity lockScreenActivity)
    {
        activity = lockScreenActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (intent.getAction() != null)
        {
            if (intent.getAction().equals("jp.co.telvivio.smartpasslocknfc.ACTION_BOOT_COMPLETED"))
            {
                // 再起動に必要なブロードキャストをリスナー解除
                try
                {
                    // Removed before any other work so a repeated broadcast cannot rerun the
                    // resume steps; an IllegalArgumentException from a receiver that is not
                    // registered is swallowed.
                    android.support.v4.content.LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(activity.bootReceiver);
                }
                catch (IllegalArgumentException e)
                {
                    // 未登録の場合は無視
                }
                // 監視を再開
                // 端末ロック時以外の時、ロック解除&finish
                if (LauncherPrefs.getBoolean("KEY_NFCLOCKING", false))
                {
                    // Watching restarts and the keyguard is dismissed only while the screen is on;
                    // with the screen off both are skipped, but the NFC step below still runs if
                    // the activity is resumed.
                    if (activity.isScreenInteractive())
                    {
                        // 画面点灯の監視サービス再開
                        new WatchActivityService().startWatching(activity.getApplicationContext());
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                    // 起動してて、onResume後
                    if (activity.isResumed)
                    {
                        // Only a resumed activity gets NFC foreground dispatch here; otherwise
                        // this receiver leaves NFC untouched.
                        activity.enableNfcForeground();
                    }
                }
                else
                {
                    activity.unlockAndClose();
                }
            }
        }
    }
}
