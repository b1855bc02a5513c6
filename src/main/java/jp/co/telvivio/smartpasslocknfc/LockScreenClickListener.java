package jp.co.telvivio.smartpasslocknfc;

import android.view.View;

/**
 * リスナクラス：ロック画面押下.
 */
final class LockScreenClickListener implements View.OnClickListener
{
    /** The activity. */
    final LockScreenActivity activity;

    /**
     * Instantiates a new listener.
     * 
     * @param lockScreenActivity
     *            the activity
     */
    LockScreenClickListener(LockScreenActivity lockScreenActivity)
    {
        activity = lockScreenActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v)
    {
        // Taps are ignored while a picture is being taken.
        if (!activity.takingPicture)
        {
            activity.takePicture();
        }
    }
}
