/*
 * Shows the in-call activity's callingView while a call is ringing or active and hides it when the
 * phone returns to idle, reacting to telephony call-state changes.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

/**
 * 監視クラス：通話状態.
 */
final class CallStateListener extends PhoneStateListener
{
    /** The activity. */
    final InCallingActivity activity;

    /**
     * Instantiates a new state listener.
     * 
     * @param inCallingActivity
     *            the activity
     */
    CallStateListener(InCallingActivity inCallingActivity)
    {
        activity = inCallingActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
     */
    @Override
    public final void onCallStateChanged(int state, String incomingNumber)
    {
        // A null callingView makes every state change a no-op.
        if (activity.callingView != null)
        {
            // Below KitKat the visibility is never changed, whatever the state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // Idle hides the view, while ringing, off-hook or any other state shows it;
                // INVISIBLE keeps the view's layout space.
                if (state == TelephonyManager.CALL_STATE_IDLE)
                {
                    activity.callingView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    activity.callingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
