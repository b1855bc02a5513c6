/*
 * Registered by BroadcastRegisterService for both screen actions. It gets its application context
 * and its LocalBroadcastManager only through that service.
 */
package jp.co.telvivio.smartpasslocknfc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

final class ScreenStateReceiver extends BroadcastReceiver{
    // 画面オフでロック画面を表示し、画面オンはロック画面へローカルに伝える

    // members-----------------------------------------------
    final BroadcastRegisterService service;

    // methods-----------------------------------------------
    @Override
    public final void onReceive( Context context, Intent intent ){
        if( Intent.ACTION_SCREEN_OFF.equals( intent.getAction() ) ){
            LauncherUtils.showLockScreen( service.getApplicationContext() );
        } else if( Intent.ACTION_SCREEN_ON.equals( intent.getAction() ) ){
            // Only receivers in this process registered with the same LocalBroadcastManager get
            // this relay; any other action falls through with no effect.
            service.getLocalBroadcastManager().sendBroadcast( new Intent( "jp.co.telvivio.smartpasslocknfc.ACTION_SCREEN_ON" ) );
        }
    }

    ScreenStateReceiver( BroadcastRegisterService registerService ){
        service = registerService;
    }
}
