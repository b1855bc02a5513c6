/*
 * Gives static access to one SharedPreferences instance, which initialize sets. Every getter and
 * setter reads that static field, so initialize must run before any of them. Each save returns
 * commit's result, and putInt and putBoolean simply forward to saveInt and saveBoolean.
 */
package jp.co.telvivio.smartpasslocknfc.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * アプリのデフォルト SharedPreferences への読み書き。設定画面のスイッチと同じファイルを使う。
 * 書き込みは commit で同期的に行う（プロセス終了直前の CrashHandler からも呼ばれるため）。
 */
public class PrefsHelper {
    private static SharedPreferences preferences;

    public static void initialize(Context context) {
        // Uses the application context so the static field never holds an Activity; calling
        // initialize again replaces the instance.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean saveInt(String key, int value) {
        // commit returns false when the write to storage fails.
        return preferences.edit().putInt(key, value).commit();
    }

    public static boolean saveBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public static boolean saveString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public static boolean putInt(String key, int value) {
        return saveInt(key, value);
    }

    public static boolean putBoolean(String key, boolean value) {
        return saveBoolean(key, value);
    }
}
