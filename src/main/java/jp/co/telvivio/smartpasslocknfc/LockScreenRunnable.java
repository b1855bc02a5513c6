package jp.co.telvivio.smartpasslocknfc;

/**
 * ロック画面の処理を実行する Runnable.
 */
final class LockScreenRunnable implements Runnable
{
    /** The activity. */
    final LockScreenActivity activity;

    /**
     * Instantiates a new runnable.
     * 
     * @param lockScreenActivity
     *            the activity
     */
    LockScreenRunnable(LockScreenActivity lockScreenActivity)
    {
        activity = lockScreenActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {
        // All the work is in postForegroundTask; this wrapper only lets it be posted.
        activity.postForegroundTask();
    }
}
