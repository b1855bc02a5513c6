/*
 * Process-wide uncaught-exception hook that, before handing the crash on, clears the app's
 * preferred-activity registration and resets the lock-state preferences so the lock flags read
 * false on the next start. The previous default handler is captured when the object is built, so
 * it must be constructed before being installed as the default, or it would capture whatever was
 * installed before it.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.Context;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

/**
 * 予期せぬ例外ハンドラ.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler
{

    /** 例外ハンドラの一時保管変数. */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /** パッケージ名の取得などに使用します。. */
    private Context context;

    /**
     * Instantiates a new crash handler.
     * 
     * @param context
     *            the context
     */
    public CrashHandler(Context context)
    {
        // 元の Handler を取っておく
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        this.context = context;
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    @Override
    public final void uncaughtException(Thread t, Throwable ex)
    {
        // A null context skips only the preferred-activity cleanup; the preference resets below
        // still run.
        if (context != null)
        {
            LauncherUtils.clearPreferredActivities(context, context.getPackageName());
        }
        // ロック中フラグ＆カウント値を初期化
        LauncherPrefs.putInt("KEY_NFCENABLE_WHEN_LOCKED", -1);
        LauncherPrefs.putBoolean("KEY_CHANGED_NFCENABLE_LOCKING", false);
        LauncherPrefs.putBoolean("KEY_NFCLOCKING", false);
        // With no earlier handler the method simply returns after the resets.
        if (defaultHandler != null)
        {
            defaultHandler.uncaughtException(t, ex);
        }
    }
}
