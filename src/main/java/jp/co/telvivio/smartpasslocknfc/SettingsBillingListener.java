/*
 * Turns BillingHelper callbacks into changes on the settings screen. Three flags on
 * SettingsActivity carry state between callbacks: passcodePurchasing is set when a passcode
 * purchase finishes and read by the next inventory result, tagCountPurchasing is set when an item
 * is consumed and makes the next query or restore result show the tag-count toast, and purchasing
 * is cleared by every query, restore, cancel or failure. The passcode add-on is stored in
 * KEY_PURCHASED_PASSCODE_ADDON once the inventory lists its SKU, and each consumed ticket raises
 * KEY_MAX_NFCTAG_COUNT by one.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.telvivio.smartpasslocknfc.billing.BillingListener;
import jp.co.telvivio.smartpasslocknfc.billingtest.TestProductIds;
import jp.co.telvivio.smartpasslocknfc.settings.SettingsFragment;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;

final class SettingsBillingListener implements BillingListener
{

    final SettingsActivity activity;

    SettingsBillingListener(SettingsActivity settingsActivity)
    {
        activity = settingsActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telvivio.smartpasslocknfc.billing.BillingListener#onSetupFinished()
     */
    @Override
    public final void onSetupFinished()
    {
        // The spinner started here is stopped by onQueryFinished, onRestoreFinished or the
        // activity's onPause.
        activity.showRefreshing(true);
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telvivio.smartpasslocknfc.billing.BillingListener#onPurchaseFinished(java.lang.String)
     */
    @Override
    public final void onPurchaseFinished(String sku)
    {
        // Only the passcode SKU sets a flag here; the add-on itself is recorded later, when the
        // inventory query lists it.
        if (TextUtils.equals("jp.co.telvivio.smartpasslocknfc.passcode", sku))
        {
            activity.passcodePurchasing = true;
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telvivio.smartpasslocknfc.billing.BillingListener#onQueryFinished(java.util.ArrayList)
     */
    @Override
    public final void onQueryFinished(ArrayList purchase)
    {
        // The toast shows once per consume, since both flags are cleared right after.
        if (activity.tagCountPurchasing)
        {
            // 購入後終了メッセージ
            Toast.makeText(activity.getApplicationContext(), R.string.addon_purchase_tagcount_finished, Toast.LENGTH_SHORT)
                    .show();
        }
        activity.purchasing = false;
        activity.tagCountPurchasing = false;

        // 購入済みチェック
        if (!LauncherPrefs.getBoolean("KEY_PURCHASED_PASSCODE_ADDON", false))
        {
            // Skipped once the add-on is recorded, so the toast and the fragment notice appear
            // only for the query that first finds the SKU.
            if (purchase != null)
            {
                // The list must hold SKU strings; the cast is unchecked.
                for (String iSku : (ArrayList<String>) purchase)
                {
                    if (iSku.equals("jp.co.telvivio.smartpasslocknfc.passcode"))
                    {
                        // 購入済み
                        LauncherPrefs.putBoolean("KEY_PURCHASED_PASSCODE_ADDON", true);

                        // 購入後終了メッセージ
                        Toast.makeText(activity.getApplicationContext(), R.string.addon_purchase_password_finished,
                                Toast.LENGTH_SHORT).show();

                        // Only a passcode purchase finished since the last query updates the
                        // fragment here; otherwise just the preference changes and refreshViews
                        // below redraws the screen.
                        if (activity.passcodePurchasing)
                        {
                            // スタート画面のボタン表示などを変更
                            android.support.v4.app.Fragment pageFragment =
                                    activity.getSupportFragmentManager()
                                            .findFragmentById(R.id.viewGroupFragment);
                            if (pageFragment instanceof SettingsFragment)
                            {
                                ((SettingsFragment) pageFragment).onPasscodeAddonPurchased();
                            }
                        }
                    }
                }
            }
        }

        // スタート画面のボタン表示などを変更
        android.support.v4.app.Fragment pageFragment = activity.getSupportFragmentManager().findFragmentById(R.id.viewGroupFragment);
        // The refresh runs on every query result, whether or not anything was bought.
        if (pageFragment instanceof SettingsFragment)
        {
            ((SettingsFragment) pageFragment).refreshViews();
        }
        activity.showRefreshing(false);
        // Cleared last, after the loop above has read it.
        activity.passcodePurchasing = false;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telvivio.smartpasslocknfc.billing.BillingListener#onPurchaseCanceled()
     */
    @Override
    public final void onPurchaseCanceled()
    {
        // tagCountPurchasing is left as it is on cancel.
        activity.purchasing = false;
        Toast.makeText(activity.getApplicationContext(), R.string.addon_purchase_cancelled, Toast.LENGTH_SHORT).show();
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telvivio.smartpasslocknfc.billing.BillingListener#onConsumeFinished(java.lang.String)
     */
    @Override
    public final void onConsumeFinished(String sku)
    {
        // Set for every consumed SKU, including the passcode and test products, not only the
        // ticket.
        activity.tagCountPurchasing = true;
        // Example: with no stored count the default 1 becomes 2, and each later ticket adds one
        // more.
        if (sku.equals("jp.co.telvivio.smartpasslocknfc.ticket01"))
        {
            // 無料タグ数を追加
            LauncherPrefs.putInt(
                    "KEY_MAX_NFCTAG_COUNT",
                    LauncherPrefs.getInt("KEY_MAX_NFCTAG_COUNT", 1) + 1);
        }
        else if (sku.equals("jp.co.telvivio.smartpasslocknfc.passcode"))
        {
            // パスコード追加は onQueryFinished で反映
        }
        else if (sku.equals(TestProductIds.testPurchased))
        {
            // テスト用商品
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telvivio.smartpasslocknfc.billing.BillingListener#onPurchaseFailed()
     */
    @Override
    public final void onPurchaseFailed()
    {
        // Like cancel, failure clears only purchasing and leaves the other two flags as they are.
        activity.purchasing = false;
        Toast.makeText(activity.getApplicationContext(), R.string.addon_purchase_failed, Toast.LENGTH_SHORT).show();
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telvivio.smartpasslocknfc.billing.BillingListener#onRestoreFinished()
     */
    @Override
    public final void onRestoreFinished()
    {
        // Same closing steps as onQueryFinished without the passcode scan and the
        // passcodePurchasing reset.
        if (activity.tagCountPurchasing)
        {
            Toast.makeText(activity.getApplicationContext(), R.string.addon_purchase_tagcount_finished, Toast.LENGTH_SHORT)
                    .show();
        }
        activity.purchasing = false;
        activity.tagCountPurchasing = false;
        // スタート画面のボタン表示などを変更
        android.support.v4.app.Fragment pageFragment = activity.getSupportFragmentManager().findFragmentById(R.id.viewGroupFragment);
        if (pageFragment instanceof SettingsFragment)
        {
            ((SettingsFragment) pageFragment).refreshViews();
        }
        activity.showRefreshing(false);
    }
}
