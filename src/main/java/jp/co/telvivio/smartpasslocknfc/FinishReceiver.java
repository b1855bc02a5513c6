package jp.co.telvivio.smartpasslocknfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 受信クラス：finish依頼.
 */
final class FinishReceiver extends BroadcastReceiver
{
    /** The activity. */
    final InCallingActivity activity;

    /**
     * Instantiates a new receiver.
     * 
     * @param inCallingActivity
     *            the activity
     */
    FinishReceiver(InCallingActivity inCallingActivity)
    {
        activity = inCallingActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Finishes on any broadcast received; the action is not checked, so the registration
        // filter decides which broadcasts count.
        activity.finish();
    }
}
