/*
 * Reports whether some network is active and connected; when getActiveNetworkInfo returns null,
 * that counts as not connected.
 */
package jp.co.telvivio.smartpasslocknfc.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtility {
    /**
     * ネットワークに接続しているかチェックする。
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
