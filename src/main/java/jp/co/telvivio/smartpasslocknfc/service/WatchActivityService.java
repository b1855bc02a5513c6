/*
 * Keeps the lock screen in front by polling every 60 ms while the lock service runs. Each alarm
 * restarts the service, and onStartCommand runs check(). check reads the call state and either the
 * running tasks or this process's importance, then raises or opens the lock screen, or pushes it
 * aside for a call. It ends by calling scheduleNextCheck, which arms the next tick plus a later
 * reminder alarm. The static running flag, cleared by stopService, ends the chain; the static
 * instance and cached PendingIntents let stopService reach the live service and cancel its alarms.
 */
package jp.co.telvivio.smartpasslocknfc.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import jp.co.telvivio.smartpasslocknfc.InCallingActivity;
import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

@SuppressLint("NewApi")
public class WatchActivityService extends AlarmPollService{
    // members-----------------------------------------------
    private ActivityManager activityManager;
    /**
     * The top two tasks from the previous tick are kept so the next tick can tell whether the
     * foreground changed, which triggers a refresh.
     */
    private String topPackage       ;
    private String topClass         ;
    // : 最前面のタスク
    private String secondPackage    ;
    private String secondClass      ;
    // : 2番目のタスク
    private String ownPackage       = null;
    // : 自アプリ
    private TelephonyManager telephonyManager;
    /**
     * Last call state read by check; on the pre-Lollipop path a change to idle also clears
     * sentToBack.
     */
    private int callState           = TelephonyManager.CALL_STATE_IDLE;
    // : 通話状態

    private static PendingIntent checkIntent;
    /**
     * Both PendingIntents are static and cached, so stopWatching cancels the same objects
     * scheduleNextCheck armed; onCreate clears them for a new instance.
     */
    private static PendingIntent reminderIntent;
    // : 一定時間後に実行するインテント
    private AlarmManager alarmManager;
    // : アラームマネージャ

    private static String lastKilledPackage = null;
    // : 最後にタスクキルした（ロック中に）パッケージ

    private static AlarmPollService instance;
    // : このサービスのインスタンス
    private static boolean running = false;
    // : ロックサービスが稼働中か否かのフラグ

    private boolean sentToBack = false;
    // : ロックスクリーンが最背面に送られているか否かのフラグ
    private long lastCheckTime = 0L;
    // : 直近にタスクを移動した時刻(ms)

    private Intent lockScreenToBackIntent;
    // : LockScreenActivityを最背面に送ることをブロードキャストするインテント
    private LocalBroadcastManager localBroadcastManager;

    // override------------------------------------------
    @Override
    protected final long getInterval() {
        // Milliseconds, because scheduleNextCheck adds it to elapsedRealtime.
        return 60L;
        // - 実行間隔は 60ms
    }

    @Override
    protected final void check() {
        // Set on every tick so the static stopService can reach the running service; it stays null
        // until the first check.
        instance = this;

        // From Lollipop on, getRunningTasks no longer reports other apps' tasks reliably, so this
        // branch judges visibility from this process's importance instead.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            // ★API21から挙動が変わるためここで分岐

            if( activityManager == null ){
                // モニターのための準備
                activityManager = ( ActivityManager )getSystemService( Context.ACTIVITY_SERVICE );
            }

            if( telephonyManager == null ){
                telephonyManager = ( TelephonyManager )getSystemService( Context.TELEPHONY_SERVICE );
            }
            if( ownPackage == null ){
                ownPackage = getApplicationContext().getPackageName();
            }

            final int callState = telephonyManager.getCallState();
            if ( this.callState != callState ) {
                this.callState = callState;
            }

            if( activityManager == null ){
                activityManager = ( ActivityManager )getSystemService( Context.ACTIVITY_SERVICE );
            }
            boolean bForeground = false;
            final List< ActivityManager.RunningAppProcessInfo > procInfos =
                    activityManager.getRunningAppProcesses();
            // This app's main process has the package name as its process name; if it is not in
            // the list, bForeground stays false and the app counts as hidden.
            for( final ActivityManager.RunningAppProcessInfo procInfo : procInfos ){
                if( procInfo.processName.equals( ownPackage ) ){
                    bForeground =
                            procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                            procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                    break;
                }
            }
            // running is read only after the queries because stopService may clear it meanwhile;
            // returning here also skips scheduleNextCheck, which ends the polling chain.
            if(!running ){
                return;
            }
            // During a call the phone screen is left on top. Otherwise, when the own process is
            // neither foreground nor visible, an existing lock task is moved forward; if none is
            // found, a new lock screen is opened.
            if(this.callState != TelephonyManager.CALL_STATE_IDLE){
                // 通話中は通話画面を前面に残す
            }else{
                // bringLockScreenToFront also returns false when the NFC lock is inactive, and
                // that case reaches showLockScreen too.
                if( !bForeground && !bringLockScreenToFront() ){
                    // ロック画面を開く
                    LauncherUtils.showLockScreen( getApplicationContext() );
                }
            }
        }else{
            // ★API21以前の処理
            if ( activityManager == null ) {
                // モニターのための準備
                activityManager = ( ActivityManager ) getSystemService( Context.ACTIVITY_SERVICE );
            }

            if ( telephonyManager == null ) {
                telephonyManager = ( TelephonyManager ) getSystemService( Context.TELEPHONY_SERVICE );
            }
            if ( ownPackage == null ) {
                ownPackage = getApplicationContext().getPackageName();
            }

            final int callState = telephonyManager.getCallState();
            if ( this.callState != callState ) {
                this.callState = callState;
                if ( this.callState == TelephonyManager.CALL_STATE_IDLE ) {
                    sentToBack = false;
                    // - 通話が終了したらLockScreenActivityを最背面に送ったフラグをダウン
                }
            }

            List< ActivityManager.RunningTaskInfo > taskInfo =
                    activityManager.getRunningTasks( 2 );
            // 上位2件のみ取得
            String topP   = null;
            String topC   = null;
            String secP   = null;
            String secC   = null;
            if ( taskInfo != null ) {
                // Index 0 is the front task and index 1 the task behind it; with fewer than two
                // tasks the missing names stay null.
                for ( int i = 0; i < taskInfo.size() ; i++) {
                    final ComponentName top = taskInfo.get( i ).topActivity;
                    if ( i == 0 ) {
                        topP = top.getPackageName();
                        topC = top.getClassName();
                    } else {
                        secP = top.getPackageName();
                        secC = top.getClassName();
                    }
                }
            }
            if(!running ){
                return;
            }

            // refresh turns true if any of the four names differs from the previous tick;
            // TextUtils.equals treats two nulls as equal. Each changed name is stored for the next
            // comparison.
            boolean refresh = false;
            if ( !TextUtils.equals( topP, topPackage ) ) {
                topPackage     = topP;
                refresh = true;
            }
            if ( !TextUtils.equals( topC, topClass ) ) {
                topClass       = topC;
                refresh = true;
            }
            if ( !TextUtils.equals( secP, secondPackage ) ) {
                secondPackage     = secP;
                refresh = true;
            }
            if ( !TextUtils.equals( secC, secondClass ) ) {
                secondClass       = secC;
                refresh = true;
            }
            // Read again just before acting, so a stop requested while the names were compared
            // takes effect without moving any task.
            if(!running ){
                return;
            }
            if ( !refresh ) {
                // With no change, a refresh is still forced every 3000 ms: with lastCheckTime
                // 10000 and now 13000 the difference is 3000, so refresh turns true; at 12999 it
                // stays false.
                if ( SystemClock.elapsedRealtime() - lastCheckTime >= 3000L ) {
                    refresh = true;
                }
            }

            // During a call the first step pushes the lock screen back; sentToBack turns true only
            // when a phone or dialer task was found, so the push is retried on each tick until one
            // exists.
            if ( callState != TelephonyManager.CALL_STATE_IDLE ) {
                if ( !sentToBack ) {
                    if ( sendLockScreenToBack() ) {
                        // - ロックスクリーンを最背面に押し出す処理がなされたら
                        sentToBack = true;
                        lastCheckTime = SystemClock.elapsedRealtime();
                    }
                }else{
                    // The phone counts as on top when the top package is a known phone package, or
                    // a dialer package whose top class is in the in-call class cache.
                    boolean phoneOnTop = LauncherUtils.isKnownPhonePackage( topPackage );
                    if ( !phoneOnTop && LauncherUtils.isDialerPackage( topPackage ) && topClass != null ) {
                        // 通話画面のクラス名一覧は初回使用時に作成
                        if ( LauncherUtils.componentCache == null ) {
                            LauncherUtils.componentCache = new HashMap<>();
                            LauncherUtils.componentCache.put( "com.android.phone.InCallScreen", "true" );
                            LauncherUtils.componentCache.put( "com.android.incallui.InCallActivity", "true" );
                        }
                        // Only the keys matter; the stored values are never read.
                        phoneOnTop = LauncherUtils.componentCache.containsKey( topClass );
                    }
                    if ( !phoneOnTop ) {
                        // - 着信処理のアプリケーションがフォアグランドに存在せず、なおかつ通話中であること
                        if ( refresh ) {
                            // Only on a refresh tick (a changed task or the 3000 ms timer) is the
                            // in-call screen raised again; lastCheckTime then restarts the 3000 ms
                            // wait.
                            bringInCallScreenToFront();
                            sendLockScreenToBack();
                            lastCheckTime = SystemClock.elapsedRealtime();
                        }
                        // This branch returns early, so it has to arm the next tick itself.
                        scheduleNextCheck();
                        return;
                    }

                    // Even with the phone on top, the tasks are rearranged when this app is not in
                    // front and the task behind is not the lock screen, again only on refresh
                    // ticks.
                    if ( !ownPackage.equals( topPackage ) &&
                         !"jp.co.telvivio.smartpasslocknfc.LockScreenActivity".equals( secondClass ) ) {
                        if ( refresh ) {
                            bringInCallScreenToFront();
                            sendLockScreenToBack();
                            lastCheckTime = SystemClock.elapsedRealtime();
                        }
                    }
                }
            } else if ( topPackage.equals( ownPackage ) ) {
                // - 自アプリが最前面の場合
                // → LockScreenActivity以外ならロック画面を開きなおす
                if ( !topClass.equals(
                        "jp.co.telvivio.smartpasslocknfc.LockScreenActivity" ) ) {
                    if( !bringLockScreenToFront() ){
                        // ロック画面を開く
                        LauncherUtils.showLockScreen( getApplicationContext() );
                    }
                }
            } else {
                // When no lock task exists, the top package is recorded before the lock screen
                // opens, so the kill below is skipped on this tick; the kill runs only after an
                // existing lock task was raised and the top package differs from the recorded one.
                if( !bringLockScreenToFront() ){
                    lastKilledPackage = topPackage;
                    // ロック画面を開く
                    LauncherUtils.showLockScreen( getApplicationContext() );
                }
                if ( !topPackage.equals( lastKilledPackage ) ) {
                    activityManager.killBackgroundProcesses( topPackage );
                }
            }
        }
        // Every path reaching here arms the next tick; only the returns taken when running is
        // false skip it.
        scheduleNextCheck();
    }

    @Override
    public final void stopWatching( Context context ) {
        // The notification is removed and both alarms are cancelled before stopping, so no pending
        // alarm restarts the service. If the cached intents are null, the getters rebuild them
        // with the same component and request codes, which still match the armed alarms.
        stopForeground( true );
        final AlarmManager am = getAlarmManager();
        am.cancel( getCheckIntent( context ) );
        am.cancel( getReminderIntent( context ) );
        stopSelf();
    }

    @Override
    public final void scheduleNextCheck() {
        // Nothing is armed once running is false, which is how stopService ends the chain even
        // while a check is in progress.
        if( running ) {
            final long tick = SystemClock.elapsedRealtime();
            final AlarmManager am = getAlarmManager();
            // From KitKat, set may be delayed and batched, so setExact keeps the short interval;
            // earlier versions treat set as exact.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                // Example: tick 1000 arms the check at 1060 and the reminder at 1960. Each re-arm
                // replaces the earlier alarm for the same PendingIntent, so every check pushes the
                // reminder forward, and it fires only if no check runs for about 960 ms.
                am.setExact( AlarmManager.ELAPSED_REALTIME,
                        tick + getInterval(),
                        getCheckIntent( this ) );
                // - 60msを空けて次回のチェック処理を予約
                am.setExact( AlarmManager.ELAPSED_REALTIME,
                        tick + getInterval() + 15 * 60L,
                        getReminderIntent( this ) );
                // - 更に900msを空けてリマインダーを設定
            } else {
                am.set( AlarmManager.ELAPSED_REALTIME,
                        tick + getInterval(),
                        getCheckIntent( this ) );
                // - 60msを空けて次回のチェック処理を予約
                am.set( AlarmManager.ELAPSED_REALTIME,
                        tick + getInterval() + 15 * 60L,
                        getReminderIntent( this ) );
                // - 更に900msを空けてリマインダーを設定
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so check and scheduleNextCheck act from the first start command.
        running = true;

        // The fields are static and may still hold intents from an earlier instance; clearing them
        // makes the getters build new ones.
        checkIntent = null;
        // - インテントの初期化
        reminderIntent = null;

        // 常駐通知を表示してフォアグラウンドサービスにする
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext() ).
                setSmallIcon( R.drawable.icon_notify );
        // An ongoing notification cannot be swiped away, and startForeground ties it to this
        // service while the service runs.
        builder.setOngoing( true );
        final Notification notification =
                builder.setContentTitle( getApplicationContext().getText( R.string.app_name ) )
                       .setContentText( getApplicationContext().getText( R.string.notification_locked ) )
                       .build();
        // - 通知を追加
        startForeground( 5 , notification );
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // super runs check() through AlarmPollService.onStartCommand; its return value is replaced
        // by START_STICKY so the system recreates the service after killing it.
        super.onStartCommand( intent, flags, startId );
        return START_STICKY;
    }

    // methods------------------------------------------
    public static void stopService( Context context ){
        // running is cleared before stopWatching so a check under way returns early or arms
        // nothing; if no check has run yet, instance is null and only the flag changes.
        running = false;
        if( instance != null) {
            instance.stopWatching( context );
        }
    }

    public static void setLastKilledPackage( String lastKilledPackage ) {
        WatchActivityService.lastKilledPackage = lastKilledPackage;
    }

    public static String getLastKilledPackage() {
        return lastKilledPackage;
    }

    private AlarmManager getAlarmManager(){
        if( alarmManager == null ){
            alarmManager = ( AlarmManager )getSystemService( Context.ALARM_SERVICE );
        }
        return alarmManager;
    }

    /**
     * Request codes 0 and 1 make the check and reminder PendingIntents distinct although their
     * intents are equal, so each holds its own alarm.
     */
    private PendingIntent getCheckIntent( Context context ){
        if( checkIntent == null ){
            checkIntent = PendingIntent.getService(
                    context,
                    0,
                    new Intent( context, getClass() ),
                    PendingIntent.FLAG_UPDATE_CURRENT );
        }
        return checkIntent;
    }

    private PendingIntent getReminderIntent( Context context ){
        if( reminderIntent == null ){
            reminderIntent = PendingIntent.getService(
                    context,
                    1,
                    new Intent( context, getClass() ),
                    PendingIntent.FLAG_UPDATE_CURRENT );
        }
        return reminderIntent;
    }

    private LocalBroadcastManager getLocalBroadcastManager(){
        if( localBroadcastManager == null ){
            localBroadcastManager = LocalBroadcastManager.getInstance( getApplicationContext() );
        }
        return localBroadcastManager;
    }

    private boolean bringLockScreenToFront(){
        // -----------------------------------------------------
        // LockScreenActivityを最前面に持って来る
        // -----------------------------------------------------
        final Context context = getApplicationContext();
        // bRet stays false when the lock is inactive or none of the first 10 tasks has
        // LockScreenActivity on top; callers then open a new lock screen.
        boolean bRet = false;
        if( LauncherUtils.isNfcLockActive( context ) ){
            // ＜ロックON
            if( activityManager == null ) {
                activityManager = ( ActivityManager )
                        context.getSystemService( Context.ACTIVITY_SERVICE );
            }

            final List< ActivityManager.RunningTaskInfo > taskList =
                    activityManager.getRunningTasks( 10 );
            if( taskList != null ) {
                for ( final ActivityManager.RunningTaskInfo taskInfo : taskList ) {
                    final ComponentName top = taskInfo.topActivity;
                    if ( top.getClassName().
                            equals( "jp.co.telvivio.smartpasslocknfc.LockScreenActivity" ) ) {
                        activityManager.moveTaskToFront( taskInfo.id , 0 );
                        bRet = true;
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    private boolean sendLockScreenToBack(){
        // -----------------------------------------------------
        // ロック画面を最背面に送る
        // 返値: 前面に出す通話関連のタスクがなければfalse
        // -----------------------------------------------------
        Context context = getApplicationContext();
        // True only when a phone or dialer task was found and moved to the front; check relies on
        // this to set sentToBack.
        boolean bRet = false;
        if( LauncherUtils.isNfcLockActive( context ) ){
            // ＜ロックON
            if( activityManager == null ) {
                activityManager = ( ActivityManager )
                        context.getSystemService( Context.ACTIVITY_SERVICE );
            }

            final List< ActivityManager.RunningTaskInfo > taskList =
                    activityManager.getRunningTasks( 100 );
            // Task id 0 means not found; the scan stops once both kinds are known, and the first
            // match of each kind in task order wins.
            int phoneTaskId = 0;
            int dialerTaskId= 0;
            if( taskList != null ) {
                for ( final ActivityManager.RunningTaskInfo taskInfo : taskList ) {
                    if( phoneTaskId != 0 && dialerTaskId != 0 ){
                        break;
                    }
                    final String packageName = taskInfo.topActivity.getPackageName();
                    // Because of the else, a task counted as a phone task is never also taken as
                    // the dialer task.
                    if ( phoneTaskId == 0 && LauncherUtils.isKnownPhonePackage( packageName ) ) {
                        phoneTaskId = taskInfo.id;
                    } else
                        if ( dialerTaskId == 0 && LauncherUtils.isDialerPackage( packageName ) ) {
                        dialerTaskId = taskInfo.id;
                    }
                }
            }
            // A phone task wins over a dialer task. Either way the local broadcast asks the lock
            // screen to move back before the chosen task is moved to the front with the home
            // screen placed behind it.
            if( phoneTaskId != 0 ){
                // The intent is built once and reused for later broadcasts.
                if( lockScreenToBackIntent == null ) {
                    lockScreenToBackIntent = new Intent( "jp.co.telvivio.smartpasslocknfc.ACTION_REQUEST_LOCKSCREEN_TO_BACK" );
                }
                getLocalBroadcastManager().sendBroadcast( lockScreenToBackIntent );
                activityManager.moveTaskToFront( phoneTaskId, ActivityManager.MOVE_TASK_WITH_HOME );
                bRet = true;
            }else if(dialerTaskId != 0){
                if( lockScreenToBackIntent == null ) {
                    lockScreenToBackIntent = new Intent( "jp.co.telvivio.smartpasslocknfc.ACTION_REQUEST_LOCKSCREEN_TO_BACK" );
                }
                getLocalBroadcastManager().sendBroadcast( lockScreenToBackIntent );
                activityManager.moveTaskToFront( dialerTaskId, ActivityManager.MOVE_TASK_WITH_HOME );
                bRet = true;
            }
        }
        return bRet;
    }

    private void bringInCallScreenToFront(){
        // -----------------------------------------------------
        // 通話画面を最前面に持ってくる
        // -----------------------------------------------------
        final Context context = getApplicationContext();
        // Nothing happens when the NFC lock is inactive.
        if( LauncherUtils.isNfcLockActive( context ) ) {
            // ＜ロックON
            if ( activityManager == null ) {
                activityManager = ( ActivityManager )
                        context.getSystemService( Context.ACTIVITY_SERVICE );
            }

            final List< ActivityManager.RunningTaskInfo > taskList =
                    activityManager.getRunningTasks( 10 );
            if( taskList != null ) {
                for ( final ActivityManager.RunningTaskInfo taskInfo : taskList ) {
                    final ComponentName top = taskInfo.topActivity;
                    // An existing InCallingActivity task among the first 10 is raised, and the
                    // method returns without starting another one.
                    if ( top.getClassName().
                            equals( "jp.co.telvivio.smartpasslocknfc.InCallingActivity" ) ) {
                        activityManager.moveTaskToFront( taskInfo.id , 0 );
                        return;
                    }
                }
            }
            Intent intent = new Intent( context, InCallingActivity.class );
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context, not an activity; EXCLUDE_FROM_RECENTS keeps the new task out of the
            // recent-apps list.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
            intent.putExtra( "KEY_LAUNCH_LOCK", true );
            context.startActivity( intent );
        }
    }
}
