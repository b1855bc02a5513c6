/*
 * Holds the app's launcher-switching and lock-screen helpers. They switch between the app's two
 * launcher activity-aliases, record and start a user-chosen real home app, list other home apps,
 * and check whether this app is the default home. isNfcLockActive combines setup and lock flags
 * from LauncherPrefs with the per-tag enabled flags kept in RegisteredTagStore.preferences, and it
 * gates showLockScreen and bringLockScreenToFront. The preference key constants here are shared
 * with RegisteredTagStore. A sticky broadcast serves as a marker that a boot-time step has already
 * run.
 */
package jp.co.telvivio.smartpasslocknfc.utility;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.telvivio.smartpasslocknfc.AlertReenableLockServiceDialogActivity;
import jp.co.telvivio.smartpasslocknfc.LockScreenActivity;
import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.service.BroadcastRegisterService;

public final class LauncherUtils {
    public static Map componentCache;
    /**
     * Filled lazily on the first isKnownPhonePackage call. Only its keys are consulted, and the
     * "true" values are never read.
     */
    private static Map knownPhonePackages;

    /**
     * Any package starting with this prefix counts as this app's family and is dropped by
     * getOtherLaunchers. It also matches packages beginning "jp.co.telvivio.smartpasslocknfc".
     */
    private static final String ALIASPACKAGEPREFIX = "jp.co.telvivio.smartpasslock";
    /**
     * Appended to the app's package name to form the alias class names, e.g. package +
     * ".LauncherActivityAlias".
     */
    private static final String LAUNCHERALIASSUFFIX = ".LauncherActivityAlias";
    private static final String LAUNCHERALIASSUFFIX2 = ".LauncherActivityAlias2";
    /**
     * Written by saveLauncherLink. launchSavedLauncher reads the package and activity keys back to
     * start the chosen launcher.
     */
    public static final String KEY_LINK_LAUNCHER_ACTIITY = "KEY_LINK_LAUNCHER_ACTIITY";
    public static final String KEY_LINK_LAUNCHER_PACKAGE = "KEY_LINK_LAUNCHER_PACKAGE";
    public static final String KEY_LINK_LAUNCHER_NAME = "KEY_LINK_LAUNCHER_NAME";

    public static final String KEY_LAUNCH_LOCK = "KEY_LAUNCH_LOCK";
    public static final String KEY_REGISTERED_TAG_COUNT = "KEY_REGISTERED_TAG_COUNT";
    /**
     * %d is replaced by the zero-based tag index, e.g. index 2 gives "KEY_REGISTERED_TAG_NAME_2".
     * Callers format with Locale.US so the digits stay ASCII whatever the device locale.
     */
    public static final String FORMAT_KEY_REGISTERED_TAG_NAME = "KEY_REGISTERED_TAG_NAME_%d";
    public static final String FORMAT_KEY_REGISTERED_TAG_IDM = "KEY_REGISTERED_TAG_IDM_%d";
    public static final String FORMAT_KEY_REGISTERED_TAG_ENABLED = "KEY_REGISTERED_TAG_ENABLED_%d";

    /**
     * isNfcLockActive reads these with defaults: initial setup counts as unfinished, and the NFC
     * lock counts as enabled until stored otherwise.
     */
    public static final String KEY_ENABLED_NFCLOCK = "KEY_ENABLED_NFCLOCK";
    public static final String KEY_END_INITSETTING = "KEY_END_INITSETTING";

    /**
     * ランチャーActivity-Aliasを無効化する。
     */
    public static final void disableLauncherAliases(Context context) {
        String packageName = context.getPackageName();
        // 優先Launcherをクリアする
        clearPreferredActivities(context, packageName);
        // Both alias names derive from the running package, so the same code works under any
        // package name the app is built with.
        ComponentName launcherAliasComponentName = new ComponentName(
                packageName, packageName + LAUNCHERALIASSUFFIX);
        ComponentName launcherAliasComponentName2 = new ComponentName(
                packageName, packageName + LAUNCHERALIASSUFFIX2);
        PackageManager packageManager = context.getPackageManager();
        // DONT_KILL_APP changes the component state without stopping the app's process, so the
        // caller keeps running.
        packageManager.setComponentEnabledSetting(launcherAliasComponentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(launcherAliasComponentName2,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * ランチャーActivity-Aliasをすべて無効化した後、指定IDのものを有効にする。
     * IDが2の場合は2番目のAlias、それ以外は1番目のAliasを有効にする。
     */
    public static final void enableLauncherAlias(Context context, int lanncherAliasId) {
        // Everything is disabled first so that exactly one alias is enabled when this returns.
        disableLauncherAliases(context);
        String packageName = context.getPackageName();
        String launcherAliaName = LAUNCHERALIASSUFFIX;
        // Only 2 selects the second alias. For example, 0 or 1 (or any other value) enable
        // packageName + ".LauncherActivityAlias".
        if (lanncherAliasId == 2) {
            launcherAliaName = LAUNCHERALIASSUFFIX2;
        }
        ComponentName launcherAliasComponentName = new ComponentName(
                packageName, packageName + launcherAliaName);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(launcherAliasComponentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * リンク先のランチャーAppのパッケージ名とアクティビティ名を保存する
     */
    public static void saveLauncherLink(Context context,
            ActivityInfo activityInfo) {
        String linkPackageName = "";
        String linkActivityName = "";
        String linkApplicationName = "";
        // A null activityInfo leaves the package name empty, so nothing is written and any
        // previously saved link stays as it was.
        if (activityInfo != null) {
            PackageManager pm = context.getPackageManager();
            linkPackageName = activityInfo.packageName;
            linkActivityName = activityInfo.name;
            linkApplicationName = activityInfo.loadLabel(pm).toString();
        }
        // The three keys are written only together, and a link without a package is never stored.
        if (linkPackageName != null && !linkPackageName.isEmpty()) {
            LauncherPrefs.saveString(KEY_LINK_LAUNCHER_ACTIITY,
                    linkActivityName);
            LauncherPrefs.saveString(KEY_LINK_LAUNCHER_NAME,
                    linkApplicationName);
            LauncherPrefs.saveString(KEY_LINK_LAUNCHER_PACKAGE,
                    linkPackageName);
        }
    }

    /**
     * 指定のパッケージ名がインストールされているかチェックする。
     */
    public static final boolean isPackageInstalled(Context context,
            String packageName) {
        boolean result = false;
        // getPackageInfo throws NameNotFoundException for an absent package. That exception is the
        // only path to false, and the returned info itself is discarded.
        try {
            context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            result = true;
        } catch (PackageManager.NameNotFoundException ex) {
            result = false;
        }
        return result;
    }

    /**
     * ランチャーActivityを起動する
     */
    private static boolean startLauncherActivity(Context context,
            String packageName, String className) {
        boolean rst = true;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The target is named by the exact package and class saved earlier, not resolved through
        // the HOME category.
        intent.setClassName(packageName, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Any failure to start, such as the saved app having been uninstalled, is reported as
        // false instead of propagating.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            rst = false;
        }
        return rst;
    }

    /**
     * 当該パッケージが電話アプリであるかチェックする
     */
    public static final boolean isDialerPackage(String packageName) {
        if (packageName == null) {
            return false;
        }
        // Only this exact package name counts. Other phone apps are covered by
        // isKnownPhonePackage.
        if (!"com.android.dialer".equals(packageName)) {
            return false;
        }
        return true;
    }

    /**
     * デフォルトのホーム(ランチャー)Activityを取得する。
     */
    public static final ActivityInfo getDefaultHomeActivity(Context context) {
        PackageManager packageManager = context
                .getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY yields the user's default home. When none is chosen, Android resolves
        // to its own chooser activity in package "android", which is why that case maps to null
        // below.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        ActivityInfo rst = resolveInfo.activityInfo;
        // パッケージ名がandroidのものは無視する
        if (rst.packageName.equals("android")) {
            rst = null;
        }
        return rst;
    }

    /**
     * 指定パッケージに設定されている優先Activityをクリアする。
     */
    public static final void clearPreferredActivities(Context context,
            String packageName) {
        PackageManager packageManager = context
                .getPackageManager();
        packageManager.clearPackagePreferredActivities(packageName);
    }

    /**
     * 既知の機種依存の電話アプリであるかチェックする。
     */
    public static final boolean isKnownPhonePackage(String packageName) {
        if (packageName == null) {
            return false;
        }

        // The map is built once on first use and reused by later calls. Lookup is by exact package
        // name.
        if (knownPhonePackages == null) {
            knownPhonePackages = new HashMap();
            knownPhonePackages.put("com.android.phone", "true");
            knownPhonePackages.put("com.google.android.dialer", "true");
            knownPhonePackages.put("com.android.incallui", "true");
        }

        return knownPhonePackages.containsKey(packageName);
    }

    /**
     * 当アプリがホーム(ランチャー)Activityに設定されているかチェックする。
     */
    public static final boolean isAppDefaultHome(Context context) {
        ActivityInfo activityInfo = getDefaultHomeActivity(context);
        if (activityInfo == null) {
            return false;
        }

        // True only when the resolved default home belongs to this very package, such as one of
        // its enabled aliases.
        return activityInfo.packageName.equals(context
                .getPackageName());
    }

    /**
     * ホーム画面に戻る
     */
    public static final void goHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required when the context is not an Activity, for example a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    /**
     * 選択したランチャーを起動する
     */
    public static final boolean launchSavedLauncher(Context context) {
        String linkPackageName = LauncherPrefs.getString(
                LauncherUtils.KEY_LINK_LAUNCHER_PACKAGE, null);
        String linkActivityName = LauncherPrefs.getString(
                LauncherUtils.KEY_LINK_LAUNCHER_ACTIITY, null);
        // Without a saved package this returns false without attempting a start.
        if (linkPackageName != null && !linkPackageName.isEmpty()) {
            return LauncherUtils.startLauncherActivity(context,
                    linkPackageName, linkActivityName);
        }
        return false;
    }

    /**
     * 本アプリ系を除いたホーム系Launcherリストをラベル順で取得
     */
    public static final List getOtherLaunchers(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);

        List appList = packageManager.queryIntentActivities(intent, 0);
        // The query result is copied so that sorting and removal work on this method's own list.
        List rst = new ArrayList(appList);
        // Sorting happens before filtering, and removal keeps the relative order, so the result
        // stays sorted by label.
        Collections.sort(rst, new LabelComparator(context));

        // Matches are collected and removed after the loop, so the list is not changed while the
        // iterator walks it.
        List removeList = new ArrayList();
        Iterator iterator = rst.iterator();
        while (iterator.hasNext()) {
            ResolveInfo resolveinfo = (ResolveInfo) iterator.next();
            if (resolveinfo.activityInfo.packageName
                    .startsWith(ALIASPACKAGEPREFIX)) {
                removeList.add(resolveinfo);
            }
        }
        rst.removeAll(removeList);

        return rst;
    }

    /**
     * NFCロックが有効な場合にロック画面を表示する
     */
    public static final boolean showLockScreen(Context context) {
        boolean ret = false;

        // Nothing is started unless the setup, lock, tag and default-home conditions all hold.
        if (isNfcLockActive(context)) {
            Intent lockscreenIntent = new Intent(context,
                    LockScreenActivity.class);
            lockscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockscreenIntent
                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The KEY_LAUNCH_LOCK extra marks this start as a lock launch for LockScreenActivity.
            lockscreenIntent.putExtra(LauncherUtils.KEY_LAUNCH_LOCK, true);
            context.startActivity(lockscreenIntent);
            ret = true;
        }

        return ret;
    }

    /**
     * 認証スクリーンを前面に持ってくる
     */
    public static final boolean bringLockScreenToFront(Context context) {
        boolean ret = false;

        if (isNfcLockActive(context)) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // At most the five most recent tasks are checked, so a lock screen in an older task is
            // not found and false is returned.
            List<ActivityManager.RunningTaskInfo> lstInfo = am
                    .getRunningTasks(5);
            if (lstInfo != null) {
                for (ActivityManager.RunningTaskInfo task : lstInfo) {
                    // The first task whose top activity is the lock screen is moved to the front,
                    // and the loop then stops.
                    if (task.topActivity.getClassName().equals(
                            LockScreenActivity.class.getCanonicalName())) {
                        am.moveTaskToFront(task.id, 0);
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * BroadcastRegisterService を再開する。
     */
    public static final void restartRegisterService(Context context) {
        // The service is stopped before a new start is requested, so the restart always passes
        // through a stop.
        BroadcastRegisterService.stop(context);
        new BroadcastRegisterService().startRegisterService(context);
    }

    /**
     * 当アプリの NFC 端末認証機能が有効であるかチェックする。
     */
    public static final boolean isNfcLockActive(Context context) {
        // Both flags must be true. With nothing stored, the result is false because initial setup
        // defaults to unfinished.
        boolean enabledLock = LauncherPrefs.getBoolean(KEY_END_INITSETTING, false)
                && LauncherPrefs.getBoolean(KEY_ENABLED_NFCLOCK, true);
        boolean enabledTags = false;
        // Tag flags come from RegisteredTagStore's preferences. If those are unset, no tag counts
        // as enabled and the lock is inactive.
        SharedPreferences pref = RegisteredTagStore.preferences;
        if (pref != null) {
            int tagCount = pref.getInt(
                    LauncherUtils.KEY_REGISTERED_TAG_COUNT,
                    0);

            // For example, with a count of 3 and enabled flags false, true, false, the loop stops
            // at index 1 with enabledTags true.
            if (tagCount > 0) {
                for (int i = 0; i < tagCount; i++) {
                    String strEnabledKey = String.format(
                            Locale.US,
                            LauncherUtils.FORMAT_KEY_REGISTERED_TAG_ENABLED, i);
                    if (pref.getBoolean(strEnabledKey, false)) {
                        enabledTags = true;
                        break;
                    }
                }
            }
        }
        // The default-home check runs last, after both flag results are known.
        return enabledLock && enabledTags && isAppDefaultHome(context);
    }

    /**
     * デフォルトホームに関する注意のNotificationを表示する。
     * タップすると AlertReenableLockServiceDialogActivity を開く。
     */
    @SuppressLint("InlinedApi")
    public static void showDefaultHomeNotification(Context context) {
        if (context != null) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent resultIntent = new Intent(context,
                    AlertReenableLockServiceDialogActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Any existing matching PendingIntent is cancelled and a new one is created, so the
            // notification gets a fresh intent rather than reusing an earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    resultIntent, 0);
            pendingIntent.cancel();
            pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                    0);
            String contentTitle = context
                    .getString(R.string.notification_caution_defaulthome_title);
            String contentText = context
                    .getString(R.string.notification_caution_defaulthome);
            String tickerMessage = context
                    .getString(R.string.notification_caution_defaulthome_ticker);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context).setSmallIcon(R.drawable.icon_notify_alert) // small icon
                    .setContentTitle(contentTitle).setContentText(contentText).setTicker(tickerMessage);

            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            mBuilder.setAutoCancel(true);
            // Posting under this fixed ID replaces any earlier copy of this notification instead
            // of stacking another. Auto-cancel removes it once tapped.
            mNotificationManager.notify(4, mBuilder.build());
        }
    }

    /**
     * Marks that the boot step has run by sending a sticky broadcast, but only if none is already
     * present. Sticky broadcasts do not survive a reboot, so the marker lasts until the next
     * restart.
     */
    public static void sendBootCompletedBroadcast(Context context) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            // A null receiver registers nothing. The call just returns the current sticky intent
            // for the filter, or null if none exists.
            Intent registeredIntent = applicationContext.registerReceiver(null,
                    new IntentFilter("jp.co.telvivio.smartpasslocknfc.ACTION_BOOT_COMPLETED"));
            boolean isRegistered = registeredIntent != null;
            if (!isRegistered) {
                Intent stickyIntent = new Intent("jp.co.telvivio.smartpasslocknfc.ACTION_BOOT_COMPLETED");
                // setPackage limits delivery of the sticky intent to this app.
                stickyIntent.setPackage(context.getPackageName());
                applicationContext.sendStickyBroadcast(stickyIntent);
            }
        }
    }

    /**
     * True when the sticky marker from sendBootCompletedBroadcast is present. A null context
     * yields false.
     */
    public static boolean isBootReceiverRegistered(Context context) {
        boolean isRegistered = false;
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            Intent stickyIntent = applicationContext.registerReceiver(null,
                    new IntentFilter("jp.co.telvivio.smartpasslocknfc.ACTION_BOOT_COMPLETED"));
            isRegistered = stickyIntent != null;
        }
        return isRegistered;
    }
}
