/*
 * Refreshes the settings screen's billing inventory on every connectivity broadcast that finds the
 * device connected; SettingsActivity registers it in onResume and unregisters it in onPause.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.telvivio.smartpasslocknfc.utility.NetworkUtility;

final class ConnectivityReceiver extends BroadcastReceiver
{

    final SettingsActivity activity;

    ConnectivityReceiver(SettingsActivity settingsActivity)
    {
        activity = settingsActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (NetworkUtility.isNetworkConnected(activity.getApplicationContext()))
        {
            // The helper is null after onDestroy or when onCreate returned early for initial
            // setup; a broadcast for a lost connection does nothing.
            if (activity.billingHelper != null)
            {
                activity.billingHelper.queryInventory(false);
            }
        }
    }
}
