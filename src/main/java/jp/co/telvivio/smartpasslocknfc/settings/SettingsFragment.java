/*
 * Runs the root settings screen. reloadPreferences inflates setting_root, wires the click, change
 * and help listeners, and then recomputes the passcode, launcher, tag and add-on summaries. Dialog
 * results come back through onDialogResult by request code: 1 saves the chosen launcher, 2 flips
 * the enabled launcher alias and goes home, and 3 stores the entered passcode. Request 2 sets the
 * static awaitingLauncherResult flag; onStart clears it, and onStop, if the flag is still set,
 * turns the NFC lock on when this app has become the default home. A PreferenceChangeReceiver is
 * registered for a local broadcast in onCreate and removed in onDestroy.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.customui.HelpAndSwitchPreference;
import jp.co.telvivio.smartpasslocknfc.customui.HelpPreference;
import jp.co.telvivio.smartpasslocknfc.dialog.BaseDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.PasswordDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.ResultListener;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.NFCLockNativeUtility;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

@SuppressWarnings("deprecation")
public final class SettingsFragment extends PreferenceFragment implements ResultListener {

    // === Static Local Variables ===
    private static boolean awaitingLauncherResult = false;

    /**
     * Takes no arguments; all state comes from LauncherPrefs and the preference XML.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    //テンポラリウォッチのヘルプリスナーセット
    private void setWatchHelpListener(View.OnClickListener onClickListener) {
        // Does nothing when the key is absent or is not a HelpAndSwitchPreference. Passing null
        // detaches the listener, as onDestroyView does.
        Preference preference = findPreference("KEY_ENABLED_TEMPORARY_WATCH");
        
        if (preference != null && preference instanceof HelpAndSwitchPreference) {
            HelpAndSwitchPreference helpAndSwitchPreference = (HelpAndSwitchPreference) preference;
            helpAndSwitchPreference.setHelpClickListener(onClickListener);
        }
    }
    
    //パスコードヘルプリスナーセット
    private void setPasscodeHelpListener(View.OnClickListener onClickListener) {
        Preference preference = findPreference("KEY_ENABLED_PASSCODE");
        
        if (preference != null && preference instanceof HelpAndSwitchPreference) {
            HelpAndSwitchPreference helpAndSwitchPreference = (HelpAndSwitchPreference) preference;
            helpAndSwitchPreference.setHelpClickListener(onClickListener);
        }
    }

    /**
     * Static, so it reads the flag shared by every instance; it is true only between a request-2
     * result and the next onStart.
     */
    public static boolean getAwaitingLauncherResult() {
        return awaitingLauncherResult;
    }

    //ランチャーヘルプリスナーセット
    private void setLauncherHelpListener(View.OnClickListener onClickListener) {
        // launcherKey is checked against HelpPreference, while the other three help targets are
        // HelpAndSwitchPreference.
        Preference preference = findPreference("launcherKey");

        if (preference != null && preference instanceof HelpPreference) {
            HelpPreference helpPreference = (HelpPreference) preference;
            helpPreference.setHelpClickListener(onClickListener);
        }
    }

    // NDEF起動ヘルプリスナーセット
    private void setNdefHelpListener(View.OnClickListener onClickListener) {
        Preference preference = findPreference("KEY_ENABLED_LAUNCH_NDEF");

        if (preference != null && preference instanceof HelpAndSwitchPreference) {
            HelpAndSwitchPreference helpPreference = (HelpAndSwitchPreference) preference;
            helpPreference.setHelpClickListener(onClickListener);
        }
    }

    //パスコードサマリーアップデート
    final void updatePasscodeSummary() {
        Preference preference = findPreference("KEY_ENABLED_PASSCODE");
        if (preference != null) {
            // The summary is masked only when the switch flag is on and a stored passcode exists;
            // otherwise it is cleared. The mask is always ten asterisks, whatever the stored
            // length.
            if (!LauncherPrefs.getBoolean("KEY_ENABLED_PASSCODE", false)
                    || TextUtils.isEmpty(LauncherPrefs.getString("KEY_PASSCODE", ""))) {
                preference.setSummary(null);
            } else {
                preference.setSummary("**********");
            }
        }
    }

    //ランチャーサマリーアップデート
    private void updateLauncherSummary() {
        List launchers = LauncherUtils.getOtherLaunchers(getActivity());
        // Unlike setLauncherHelpListener, this cast has no check, so launcherKey must exist and be
        // a HelpPreference.
        HelpPreference preference = (HelpPreference) findPreference("launcherKey");
        // With zero or one other launcher there is nothing to choose, so the entry is disabled and
        // its summary cleared. With two or more it reads the selectlink text, a space, then the
        // saved name, which may be empty.
        if (launchers.size() <= 1) {
            preference.setEnabled(false);
            preference.setSummary(null);
        } else {
            preference.setEnabled(true);
            String launcherName = LauncherPrefs.getString("KEY_LINK_LAUNCHER_NAME", "");
            preference.setSummary(getString(R.string.fragment_setting_root_summary_selectlink) + " " + launcherName);
        }
    }

    //タグサマリーアップデート
    private void updateTagSummary() {
        Preference preference = findPreference("tagKey");
        if (preference != null) {
            // The registered tag count is formatted into the resource string; for example, three
            // tags pass 3.
            preference.setSummary(getString(R.string.fragment_setting_root_summary_managetag,
                    RegisteredTagStore.getRegisteredTagCount()));
        }
    }

    //リロードプリファレンス
    final void reloadPreferences() {
        // Clearing first keeps repeated calls (from onCreate and after a passcode is saved) from
        // stacking duplicate entries.
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().removeAll();
        }

        addPreferencesFromResource(R.xml.setting_root);

        // These lookups have no null checks, so setting_root must define every key used here.
        findPreference("addonKey").setOnPreferenceClickListener(rootClickListener);
        findPreference("helpKey").setOnPreferenceClickListener(rootClickListener);
        findPreference("aboutKey").setOnPreferenceClickListener(rootClickListener);
        findPreference("tagKey").setOnPreferenceClickListener(tagClickListener);
        findPreference("launcherKey").setOnPreferenceClickListener(rootClickListener);
        findPreference("KEY_ENABLED_NFCLOCK").setOnPreferenceChangeListener(nfcLockChangeListener);
        findPreference("KEY_ENABLED_PASSCODE").setOnPreferenceChangeListener(passcodeChangeListener);

        //各ヘルプボタン
        setWatchHelpListener(watchHelpListener);
        setPasscodeHelpListener(passwordHelpListener);
        setLauncherHelpListener(selectHomeHelpListener);
        setNdefHelpListener(ndefHelpListener);

        //サマリーアップデート
        updatePasscodeSummary();
        // This is the only summary here that queries the installed launchers.
        updateLauncherSummary();
        updateTagSummary();
        updateAddonSummary();
    }

    //設定変更通知を受け取った時の処理
    private final BroadcastReceiver changeReceiver = new PreferenceChangeReceiver(this);

    //ダイアログの結果を処理
    @Override
    public final void onDialogResult(BaseDialogFragment dialog, String tag, int resultCode, Object param) {
        // RESULT_SELECTED is the positive answer. Request 1 carries the chosen launcher's
        // ActivityInfo; request 3 carries the passcode from showPasscodeDialog.
        int requestCode = dialog.getTargetRequestCode();
        // The request code is the one given when the dialog was shown, such as 3 in
        // showPasscodeDialog. Any other code, or a result other than RESULT_SELECTED, is ignored.
        if (requestCode == 1 && resultCode == RESULT_SELECTED) {
            // A missing or differently typed payload leaves the saved launcher untouched.
            if (param != null && param instanceof ActivityInfo) {
                ActivityInfo info = (ActivityInfo) param;
                LauncherUtils.saveLauncherLink(getActivity().getApplicationContext(), info);
                updateLauncherSummary();
            }
        } else if (requestCode == 2 && resultCode == RESULT_SELECTED) {
            // Set before goHome, so the onStop triggered by leaving for the home screen sees it.
            awaitingLauncherResult = true;

            // Alternates between aliases 1 and 2. A stored 0 enables 1, a stored 1 enables 2, and
            // any other stored value, such as 2, enables 1. The chosen id is saved back each time.
            int aliasId = LauncherPrefs.getLauncherAliasId();
            if (aliasId == 0) {
                LauncherUtils.enableLauncherAlias(getActivity(), 1);
                LauncherPrefs.saveInt("KEY_REGISTERED_LAUNCHER_ALIASID", 1);
            } else {
                aliasId = (aliasId == 1) ? 2 : 1;
                LauncherUtils.enableLauncherAlias(getActivity(), aliasId);
                LauncherPrefs.saveInt("KEY_REGISTERED_LAUNCHER_ALIASID", aliasId);
            }
            
            // Sending the user home is what stops this fragment, which runs the onStop check.
            LauncherUtils.goHome(getActivity());
        } else if (requestCode == 3 && resultCode == RESULT_SELECTED) {
            if (param != null && param instanceof String) {
                // Only the encryptToHex output is written to KEY_PASSCODE; the entered string
                // itself is not saved.
                String passcode = NFCLockNativeUtility.encryptToHex((String) param);
                LauncherPrefs.saveString("KEY_PASSCODE", passcode);
                LauncherPrefs.saveBoolean("KEY_ENABLED_PASSCODE", true);
                updatePasscodeSummary();
                // Rebuilds the whole screen from XML, rewiring listeners and recomputing all four
                // summaries.
                reloadPreferences();
            }
        }
    }

    //ウォッチ有効化
    public final void setWatchEnabled(boolean isWatchEnabled) {
        // Changes only the enabled state and saves nothing; onResume resets it from
        // KEY_ENABLED_NFCLOCK.
        Preference watchEnabledPref = findPreference("KEY_ENABLED_TEMPORARY_WATCH");
        if (watchEnabledPref != null) {
            watchEnabledPref.setEnabled(isWatchEnabled);
        }
    }

    //アドオンサマリーアップデート
    public final void updateAddonSummary() {
        Preference addonPref = findPreference("addonKey");
        if (addonPref != null) {
            // Falls back to a maximum tag count of 1 when none is stored.
            addonPref.setSummary(getString(R.string.fragment_setting_root_summary_purchaseaddon, LauncherPrefs.getInt("KEY_MAX_NFCTAG_COUNT", 1)));
        }
    }

    //課金情報の取得後、サマリーを保存値に合わせる
    public final void refreshViews() {
        // Leaves out the launcher summary, which onResume and launcher results update.
        updatePasscodeSummary();
        updateTagSummary();
        updateAddonSummary();
    }

    //パスコードアドオン購入直後、パスコードダイアログを表示
    public final void onPasscodeAddonPurchased() {
        showPasscodeDialog();
    }

    //パスコードダイアログ表示
    public final void showPasscodeDialog() {
        PasswordDialogFragment dialog = PasswordDialogFragment.newInstance();
        // Request code 3 routes the dialog's result to the passcode branch of onDialogResult.
        dialog.showWithTarget(getFragmentManager(), this, 3);
    }

    /*---------------------------------------------------------------------------------------*
     * Override Methods
     *---------------------------------------------------------------------------------------*/

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are built before the receiver is registered.
        reloadPreferences();

        //受信処理をセット
        final IntentFilter receiveBroadcastFilter = new IntentFilter("jp.co.telvivio.smartpasslocknfc.ACTION_CHANGED_PREFERENCE");
        // Refreshes on this in-app broadcast, also while another page is in front. The receiver is
        // removed in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver, receiveBroadcastFilter);
    }

    @Override
    public final void onDestroy() {
        // An unregister failure is ignored so teardown still reaches super.onDestroy.
        try {
            //受信処理を削除
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeReceiver);
        } catch (Exception e) {
            //ignore
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // The help preferences drop their listeners, each of which holds this fragment as owner;
        // onResume attaches them again.
        setWatchHelpListener(null);
        setPasscodeHelpListener(null);
        setLauncherHelpListener(null);
        setNdefHelpListener(null);
        
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Assumes the host is an AppCompatActivity with a support action bar.
        final android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.app_name);
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(false);

        //各ヘルプボタン
        setWatchHelpListener(watchHelpListener);
        setPasscodeHelpListener(passwordHelpListener);
        setLauncherHelpListener(selectHomeHelpListener);
        setNdefHelpListener(ndefHelpListener);

        //サマリーアップデート
        updatePasscodeSummary();
        updateTagSummary();
        updateAddonSummary();

        //Activity復帰時に大元の設定に依存
        Preference watchEnabledPref = findPreference("KEY_ENABLED_TEMPORARY_WATCH");
        if (watchEnabledPref != null) {
            // The watch option is usable only while the NFC lock flag is on; that flag defaults to
            // true when unset.
            watchEnabledPref.setEnabled(LauncherPrefs.getBoolean("KEY_ENABLED_NFCLOCK", true));
        }

        // Re-queried on each resume, so launchers installed or removed while the user was away are
        // reflected.
        updateLauncherSummary();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Because it is cleared on every start, the onStop check acts only on the stop that
        // follows a request-2 result.
        awaitingLauncherResult = false;
    }

    @Override
    public final void onStop() {
        if (awaitingLauncherResult) {
            // If this app did not become the default home, nothing is changed.
            boolean isDefault = LauncherUtils.isAppDefaultHome(getActivity());
            if (isDefault) {
                LauncherPrefs.saveBoolean("KEY_ENABLED_NFCLOCK", true);
                Preference preference = findPreference("KEY_ENABLED_NFCLOCK");
                if (preference != null && preference instanceof SwitchPreference) {
                    SwitchPreference pref = (SwitchPreference) preference;
                    // Reads back the value just saved, so the switch always shows checked here.
                    boolean isEnabled = LauncherPrefs.getBoolean("KEY_ENABLED_NFCLOCK", true);
                    pref.setChecked(isEnabled);
                }
                // Runs only after the lock has been enabled by becoming the default home.
                LauncherUtils.restartRegisterService(getActivity());
            }
        }
        super.onStop();
    }

    /*---------------------------------------------------------------------------------------*
     * Listeners
     *---------------------------------------------------------------------------------------*/

    //テンポラリウォッチヘルプのリスナー
    private final View.OnClickListener watchHelpListener = new WatchModeHelpClickListener(this);

    //ホームセレクトヘルプのリスナー
    private final View.OnClickListener selectHomeHelpListener = new SelectHomeHelpClickListener(this);

    //パスワードヘルプのリスナー
    private final View.OnClickListener passwordHelpListener = new PasswordHelpClickListener(this);

    //NDEF起動ヘルプのリスナー
    private final View.OnClickListener ndefHelpListener = new LaunchNdefHelpClickListener(this);

    //各設定項目のクリック
    private final Preference.OnPreferenceClickListener rootClickListener = new RootPreferenceClickListener(this);

    //登録タグクリック
    private Preference.OnPreferenceClickListener tagClickListener = new TagListPreferenceClickListener(this);

    //NFCロック有効切り替え
    private Preference.OnPreferenceChangeListener nfcLockChangeListener = new NfcLockPreferenceChangeListener(this);

    //パスコード有効切り替え
    private Preference.OnPreferenceChangeListener passcodeChangeListener = new PasscodePreferenceChangeListener(this);
}
