/*
 * Runnable posted by LicenseDialogFragment.onResume that starts a new LicenseLoadTask for that
 * dialog.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.os.AsyncTask;

final class LicenseLoaderRunnable implements Runnable {

    /**
     * Owner Dialog
     */
    final LicenseDialogFragment owner;

    /**
     * Constructor
     * @param aLicenseDialog owner dialog
     */
    LicenseLoaderRunnable(final LicenseDialogFragment aLicenseDialog) {
        super();
        this.owner = aLicenseDialog;
    }

    @Override
    public final void run() {
        // まだライセンス情報が表示されていない場合にのみ、オフライン情報を読み込むタスクを実行する。
        LicenseLoadTask licenseLoadTask = new LicenseLoadTask(this.owner);
        // A fresh task is created on each run because an AsyncTask instance can execute only once.
        // THREAD_POOL_EXECUTOR lets it run beside other tasks instead of queuing on the serial
        // default executor.
        licenseLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
