/*
 * Sends the lock screen's whole task to the background when it receives the lock-screen-to-back
 * request broadcast; any other action, or none, is ignored.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 受信クラス：最小化.
 */
final class MoveToBackReceiver extends BroadcastReceiver
{

    /** The activity. */
    final LockScreenActivity activity;

    /**
     * Instantiates a new receiver.
     * 
     * @param lockScreenActivity
     *            the activity
     */
    MoveToBackReceiver(LockScreenActivity lockScreenActivity)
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
            if (intent.getAction().equals("jp.co.telvivio.smartpasslocknfc.ACTION_REQUEST_LOCKSCREEN_TO_BACK"))
            {
                // true moves the task even when this activity is not its root, so the lock screen
                // leaves the front without finishing.
                activity.moveTaskToBack(true);
            }
        }
    }
}
