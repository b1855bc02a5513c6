/*
 * Runs as a sticky service that owns three receivers: it creates them with itself as owner,
 * registers them in onCreate and unregisters them in onDestroy. Screen-off broadcasts reach both
 * the default-home check and the screen receiver, while screen-on reaches only the screen
 * receiver. Each start command records the current NFC state and announces readiness twice,
 * through LauncherUtils and as a local broadcast. The receivers call back into the service through
 * getLocalBroadcastManager and the static helpers to send local broadcasts, show the notification
 * and save the NFC state.
 */
package jp.co.telvivio.smartpasslocknfc.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.NfcUtils;

/**
 * Holds the receivers that only a running registration receives: the NFC adapter state, screen off
 * (lock, and the default-home check) and screen on (forwarded locally to the lock screen).
 */
public class BroadcastRegisterService extends Service{
    // members-----------------------------------------------
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The receivers are kept as fields so that onDestroy unregisters the same instances onCreate
     * registered; unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver stateChangeReceiver = new StateChangeReceiver( this );
    private final BroadcastReceiver defaultHomeCheckReceiver = new DefaultHomeCheckReceiver( this );
    private final BroadcastReceiver screenReceiver = new ScreenStateReceiver( this );

    // override------------------------------------------
    @Override
    public IBinder onBind( Intent intent ){
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        registerReceiver( stateChangeReceiver, new IntentFilter( NfcUtils.ACTION_ADAPTER_STATE_CHANGED ) );
        registerReceiver( defaultHomeCheckReceiver, new IntentFilter( Intent.ACTION_SCREEN_OFF ) );
        final IntentFilter screenFilter = new IntentFilter( Intent.ACTION_SCREEN_OFF );
        screenFilter.addAction( Intent.ACTION_SCREEN_ON );
        registerReceiver( screenReceiver, screenFilter );
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ){
        // With NFC on, nfcOff is false and saveNfcState stores true, so the saved value means "NFC
        // was enabled".
        saveNfcState( this, !NfcUtils.isNfcEnabled( this ) );
        // 受信の準備ができたことを通知する
        LauncherUtils.sendBootCompletedBroadcast( this );
        getLocalBroadcastManager().sendBroadcast( new Intent( "jp.co.telvivio.smartpasslocknfc.ACTION_BOOT_COMPLETED" ) );
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        unregisterReceiver( stateChangeReceiver );
        unregisterReceiver( defaultHomeCheckReceiver );
        unregisterReceiver( screenReceiver );
        super.onDestroy();
    }

    // methods---------------------------------------------
    public final void startRegisterService( Context context ){
        context.startService( new Intent( context, BroadcastRegisterService.class ) );
    }

    public static void stop( Context context ){
        context.stopService( new Intent( context, BroadcastRegisterService.class ) );
    }

    LocalBroadcastManager getLocalBroadcastManager(){
        // Created on first use from the application context and reused after that.
        if( localBroadcastManager == null ){
            localBroadcastManager = LocalBroadcastManager.getInstance( getApplicationContext() );
        }
        return localBroadcastManager;
    }

    /**
     * デフォルトホームでなくなったことを通知する
     */
    static void notifyNotDefaultHome( BroadcastRegisterService service ){
        LauncherUtils.showDefaultHomeNotification( service.getApplicationContext() );
    }

    /**
     * NFCの状態を記録する。ロック画面はこの値を読む
     */
    static void saveNfcState( BroadcastRegisterService service, boolean nfcOff ){
        LauncherPrefs.saveBoolean( "KEY_LAST_NFCENABLED", !nfcOff );
    }
}
