/*
 * Handles the OK and Cancel buttons of the dialog that offers to turn the lock service back on. OK
 * turns it on only when this app is the default home, announcing the change with a local
 * preference-changed broadcast and restarting the register service; otherwise it opens the
 * default-home prompt instead. Both buttons close the dialog.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.Intent;
import android.view.View;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

/**
 * リスナクラス：ロックサービス再開ダイアログのボタン押下.
 */
final class ReenableLockClickListener implements View.OnClickListener
{
    /** The activity. */
    final AlertReenableLockServiceDialogActivity activity;

    /**
     * Instantiates a new listener.
     * 
     * @param alertReenableLockServiceDialogActivity
     *            the activity
     */
    ReenableLockClickListener(AlertReenableLockServiceDialogActivity alertReenableLockServiceDialogActivity)
    {
        activity = alertReenableLockServiceDialogActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
        // 再開
            case R.id.ok:
                // Only this branch sets KEY_ENABLED_NFCLOCK; the other branch leaves it unchanged.
                if (LauncherUtils.isAppDefaultHome(activity.getApplicationContext()))
                {
                    // 有効にする
                    LauncherPrefs.putBoolean("KEY_ENABLED_NFCLOCK", true);
                    Intent updateIntent;
                    updateIntent = new Intent("jp.co.telvivio.smartpasslocknfc.ACTION_CHANGED_PREFERENCE");
                    // The broadcast goes out after the preference is written, so receivers that
                    // read it see the new value.
                    android.support.v4.content.LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(updateIntent);

                    LauncherUtils.restartRegisterService(activity.getApplicationContext());
                }
                else
                {
                    // Homeを選択させる
                    Intent intent = new Intent(activity.getApplicationContext(), AlertDefaultHomeDialogActivity.class);
                    // SINGLE_TOP with CLEAR_TOP reuses an existing prompt instance and drops
                    // anything above it instead of opening a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
                // The dialog finishes after starting the prompt, so the prompt takes its place.
                activity.finish();

                break;
            case R.id.cancel:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
