/*
 * Reads the stored launcher alias ID through the preference helper it extends. A result of 2 picks
 * the second alias in LauncherUtils.enableLauncherAlias, while 0 or 1 pick the first.
 */
package jp.co.telvivio.smartpasslocknfc.utility;

public final class LauncherPrefs extends PrefsHelper {
    private static final String KEY_REGISTERED_LAUNCHER_ALIASID = "KEY_REGISTERED_LAUNCHER_ALIASID";

    /**
     * 移動先のランチャーActivity-Alias IDを取得する
     * @return 移動先のランチャーActivity-Alias ID(0～2の範囲外の場合は0)
     */
    public static final int getLauncherAliasId() {
        int registeredId = getInt(KEY_REGISTERED_LAUNCHER_ALIASID, 0);
        if(registeredId < 0 || registeredId > 2 ) {
            return 0;
        }
        return registeredId;
    }
}
