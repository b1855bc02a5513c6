/*
 * At process start, installs CrashHandler as the default uncaught-exception handler, initializes
 * LauncherPrefs, and gives RegisteredTagStore its private "Pref_TagList" preferences.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.app.Application;
import android.content.Context;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

public class NFCLockApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		final Context context = getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
		LauncherPrefs.initialize(context);
		// RegisteredTagStore's static preferences stay null until this runs.
		RegisteredTagStore.preferences = context.getSharedPreferences("Pref_TagList", Context.MODE_PRIVATE);
	}
}
