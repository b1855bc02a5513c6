/*
 * Settings screen that hosts SettingsFragment and runs the purchase flow for two add-ons, a
 * tag-count ticket and a passcode add-on. BillingHelper reports back through
 * SettingsBillingListener, which shares the purchasing, tagCountPurchasing and passcodePurchasing
 * flags with this class, while ConnectivityReceiver re-queries the inventory on connectivity
 * broadcasts that find a connection. Lifecycle order matters: onCreate builds the helper, onResume
 * connects it and registers the connectivity receiver, onPause undoes both, and onDestroy disposes
 * of it. On each resume while the lock flag is set, the lock screen is brought back to the front.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import java.util.List;

import jp.co.telvivio.smartpasslocknfc.billing.BillingHelper;
import jp.co.telvivio.smartpasslocknfc.billing.BillingListener;
import jp.co.telvivio.smartpasslocknfc.billing.Product;
import jp.co.telvivio.smartpasslocknfc.dialog.BaseDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.MessageDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.MessageDialog;
import jp.co.telvivio.smartpasslocknfc.dialog.ResultListener;
import jp.co.telvivio.smartpasslocknfc.settings.BaseFragment;
import jp.co.telvivio.smartpasslocknfc.settings.SettingsFragment;
import jp.co.telvivio.smartpasslocknfc.service.BroadcastRegisterService;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.NFCLockNativeUtility;
import jp.co.telvivio.smartpasslocknfc.utility.NetworkUtility;

/**
 * The Class SettingsActivity.
 */
public class SettingsActivity extends android.support.v7.app.AppCompatActivity implements ResultListener
{
    /** The refresh layout. */
    private SwipeRefreshLayout swipeRefreshLayout;

    /** The is purchasing. */
    boolean purchasing;

    /** The is tag count purchasing. */
    boolean tagCountPurchasing;

    /** The is passcode purchasing. */
    boolean passcodePurchasing;

    /** The connectivity receiver. */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    /** The billing listener. */
    private BillingListener billingListener = new SettingsBillingListener(this);

    /** The billing helper. */
    BillingHelper billingHelper;

    /**
     * Show refreshing.
     * 
     * @param isRefreshing
     *            the is refreshing
     */
    final void showRefreshing(boolean isRefreshing)
    {
        // A call before onCreate has set the layout is a no-op.
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.telvivio.smartpasslocknfc.dialog.ResultListener#onDialogResult(jp.co.telvivio.smartpasslocknfc.
     * jp.co.telvivio.smartpasslocknfc.dialog.BaseDialogFragment, java.lang.String, int, java.lang.Object)
     */
    @Override
    public final void onDialogResult(BaseDialogFragment dialogFragment, String tag, int result, Object object)
    {
        // Dialogs report back through this listener. An untagged result is ignored, and only
        // RESULT_SELECTED from either caution dialog starts a purchase.
        if (tag != null)
        {
            if (tag.equals("TAG_DIALOG_CAUTION_TAGCOUNT_ADDON"))
            {
                if (result == RESULT_SELECTED)
                {
                    // Purchases start only while connected; offline the user gets a toast and no
                    // flag changes.
                    if (NetworkUtility.isNetworkConnected(getApplicationContext()))
                    {
                        int resultCode = billingHelper.launchPurchaseFlow(this, "jp.co.telvivio.smartpasslocknfc.ticket01");
                        // Code 0 only sets purchasing; code 7 clears tagCountPurchasing and
                        // queries the inventory, so onQueryFinished refreshes the views; every
                        // other code shows an error toast and leaves the flags unchanged.
                        if (resultCode == 0)
                        {
                            purchasing = true;
                        }
                        else if (resultCode == 7)
                        {
                            tagCountPurchasing = false;
                            purchasing = true;
                            billingHelper.queryInventory(false);
                        }
                        else
                        {
                            // 3 and -1 have their own messages; any other code is shown as a
                            // number inside the generic message.
                            switch (resultCode)
                            {
                                case 3:
                                    Toast.makeText(getApplicationContext(),
                                            R.string.addon_purchase_init_error_unavailable_billing, Toast.LENGTH_LONG)
                                            .show();
                                    break;

                                case -1:
                                    Toast.makeText(getApplicationContext(), R.string.addon_purchase_init_error_unknown,
                                            Toast.LENGTH_LONG).show();
                                    break;

                                default:
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.addon_purchase_init_error_others, resultCode),
                                            Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), R.string.addon_purchase_init_error_no_connection,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (tag.equals("TAG_DIALOG_CAUTION_PASSWORD_ADDON"))
            {
                if (result == RESULT_SELECTED)
                {
                	// Same connection check and error handling as the tag-count branch, but code 7
                	// here records the add-on at once instead of querying the inventory, and
                	// purchasing is not set on that path.
                	if (NetworkUtility.isNetworkConnected(getApplicationContext()))
                    {
	                    int resultCode = billingHelper.launchPurchaseFlow(this, "jp.co.telvivio.smartpasslocknfc.passcode");
	                    if (resultCode == 0)
	                    {
	                        purchasing = true;
	                    }
	                    else if (resultCode == 7)
	                    {
                            // 既に購入済み
                            LauncherPrefs.putBoolean("KEY_PURCHASED_PASSCODE_ADDON", true);

                            // 購入後終了メッセージ
                            Toast.makeText(getApplicationContext(), R.string.addon_purchase_password_finished,
                                    Toast.LENGTH_SHORT).show();

                            // スタート画面のボタン表示などを変更
                            android.support.v4.app.Fragment pageFragment =
                                    getSupportFragmentManager().findFragmentById(R.id.viewGroupFragment);
                            // instanceof is also false for a null lookup, so nothing is called
                            // when another fragment, or none, is shown.
                            if (pageFragment instanceof SettingsFragment)
                            {
                                ((SettingsFragment) pageFragment).onPasscodeAddonPurchased();
                            }
	                    }
	                    else
	                    {
	                        switch (resultCode)
	                        {
	                            case 3:
	                                Toast.makeText(getApplicationContext(),
	                                        R.string.addon_purchase_init_error_unavailable_billing, Toast.LENGTH_LONG)
	                                        .show();
	                                break;

	                            case -1:
	                                Toast.makeText(getApplicationContext(), R.string.addon_purchase_init_error_unknown,
	                                        Toast.LENGTH_LONG).show();
	                                break;

	                            default:
	                                Toast.makeText(getApplicationContext(),
	                                        getString(R.string.addon_purchase_init_error_others, resultCode),
	                                        Toast.LENGTH_LONG).show();
	                                break;
	                        }
	                    }
                	}
                	else
                    {
                        Toast.makeText(getApplicationContext(), R.string.addon_purchase_init_error_no_connection,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Show tag count addon dialog.
     */
    public final void showTagCountAddonDialog()
    {
        // Looking up the tag first keeps repeated taps from stacking a second caution dialog; the
        // same tag is what onDialogResult matches on.
        if (getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_CAUTION_TAGCOUNT_ADDON") == null)
        {
            MessageDialogFragment.newInstance(getString(R.string.fragment_setting_root_message_dialog_caution_tagcount_addon)).show(getSupportFragmentManager(),
                    "TAG_DIALOG_CAUTION_TAGCOUNT_ADDON");
        }
    }

    /**
     * Show password addon dialog.
     */
    public final void showPasswordAddonDialog()
    {
        // Same duplicate guard, with the tag that onDialogResult routes to the passcode purchase.
        if (getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_CAUTION_PASSWORD_ADDON") == null)
        {
            MessageDialog.newInstance(getString(R.string.fragment_setting_root_message_dialog_caution_password_addon), true,
                    true).show(getSupportFragmentManager(), "TAG_DIALOG_CAUTION_PASSWORD_ADDON");
        }
    }

    /**
     * On activity result.
     * 
     * @param requestCode
     *            the request code
     * @param resultCode
     *            the result code
     * @param data
     *            the data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 28893 goes to the billing helper. The helper is null when onCreate
        // returned early for initial setup.
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null)
        {
            if (requestCode == 28893)
            {
                // tagCountPurchasing is cleared here; only onConsumeFinished sets it again, which
                // is what makes onQueryFinished show the tag-count toast.
                tagCountPurchasing = false;
                purchasing = true;
                billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * On create.
     * 
     * @param savedInstanceState
     *            the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, since window features cannot be added once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_settings);
        // Title
        getSupportActionBar().setTitle(R.string.activity_title_settings);
        // SwipeRefresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout);
        // Pull-to-refresh is disabled; the layout serves only as a spinner driven by
        // showRefreshing.
        swipeRefreshLayout.setEnabled(false);

        // Started before the initial-setup check, so the register service runs even when this
        // screen hands off to setup at once.
        new BroadcastRegisterService().startRegisterService(getApplicationContext());

        // 初期設定未終了のとき
        if (!LauncherPrefs.getBoolean("KEY_END_INITSETTING", false))
        {
            startActivity(new Intent(getApplication(), InitSettingsActivity.class));
            finish();
            // Returning here leaves billingHelper null, which the later null checks in onResume,
            // onPause, onActivityResult and onDestroy rely on.
            return;
        }

        // Fragment
        if (savedInstanceState == null)
        {
            // Only a fresh start adds the fragment; after recreation the fragment manager restores
            // it, and only the purchasing flag is restored by hand.
            SettingsFragment pageFragment = SettingsFragment.newInstance();
            BaseFragment.replaceFragment(getSupportFragmentManager(), pageFragment, false);
        }
        else
        {
            // Restore
            purchasing = savedInstanceState.getBoolean("SAVEINSTANCE_KEY_PURCHASING", false);
        }

        // 購入処理
        billingHelper = new BillingHelper(billingListener, NFCLockNativeUtility.getWaonValue());
        // These two SKUs are the ones the caution dialogs launch and the billing listener matches
        // on.
        billingHelper.setItems(new Product[] {
                // タグ数追加
                new Product("jp.co.telvivio.smartpasslocknfc.ticket01", true),
                // パスコード追加
                new Product("jp.co.telvivio.smartpasslocknfc.passcode", false), });
        // The helper is given this activity as its context only after its items are set.
        billingHelper.setContext(this);
    }

    /**
     * On create options menu.
     * 
     * @param menu
     *            the menu
     * @return false, no menu is shown
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    /**
     * On destroy.
     */
    @Override
    protected void onDestroy()
    {
        if (billingHelper != null)
        {
            billingHelper.dispose();
            // Nulling it after dispose makes every later null check skip the helper.
            billingHelper = null;
        }
        super.onDestroy();
    }

    /**
     * On pause.
     */
    @Override
    protected void onPause()
    {
        try
        {
            // Any exception here, such as for a receiver that is not registered, is ignored.
            unregisterReceiver(connectivityReceiver);
        }
        catch (Exception e)
        {
            // 未登録の場合は無視
        }

        if (billingHelper != null)
        {
            billingHelper.disconnect(this);
        }
        // Clears any spinner still running from the setup callback, since the query that would
        // stop it may not finish before the pause.
        showRefreshing(false);
        super.onPause();

    }

    /**
     * On post resume.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // ロック中の場合ロック画面を表示
        if (LauncherPrefs.getBoolean("KEY_NFCLOCKING", false))
        {
            // Set only when an existing lock-screen task is found and moved forward; otherwise a
            // new lock screen is launched.
            boolean isActivateLockScreen = false;
            Context context = getApplicationContext();
            // NFCロック端末の表示中の場合
            if (LauncherUtils.isNfcLockActive(context))
            {
                // アクティビティマネージャの取得
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Scans at most the 10 most recent running tasks; a lock screen further down is
                // missed and a new one is started instead.
                List<ActivityManager.RunningTaskInfo> recentTaskList = am.getRunningTasks(10);
                if (recentTaskList != null)
                {
                    for (ActivityManager.RunningTaskInfo recentTask : recentTaskList)
                    {
                        ComponentName runningActivity = recentTask.topActivity;
                        // ロック画面があれば前面に
                        String activityName = runningActivity.getClassName();
                        // Compares each task's top activity class name; the first match is moved
                        // to the front and ends the scan.
                        if (activityName.equals(LockScreenActivity.class.getName()))
                        {
                            // 前面に出す
                            am.moveTaskToFront(recentTask.id, 0);
                            isActivateLockScreen = true;
                            break;
                        }
                    }
                }
            }
            if (!isActivateLockScreen)
            {
                LauncherUtils.showLockScreen(getApplicationContext());
            }
        }
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (billingHelper != null)
        {
            // connect runs on every resume and disconnect on every pause, so the helper is
            // attached only while the screen is in front.
            billingHelper.connect(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every resume and removed on every pause, keeping each registration paired
        // with one unregister.
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * On save instance state.
     * 
     * @param outState
     *            the out state
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Save
        outState.putBoolean("SAVEINSTANCE_KEY_PURCHASING", purchasing);
        // Only purchasing survives recreation; tagCountPurchasing and passcodePurchasing start
        // false again.
        super.onSaveInstanceState(outState);
    }
}
