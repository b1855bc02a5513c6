/*
 * When a broadcast it is registered for arrives, checks whether this app is still the default home
 * app. If it is not, switches the NFC lock preference off, notifies through
 * BroadcastRegisterService, tells local listeners the preferences changed and restarts the
 * register service.
 */
package jp.co.telvivio.smartpasslocknfc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

final class DefaultHomeCheckReceiver extends BroadcastReceiver{
    // 条件を満たさなくなった場合にロック設定をオフにする

    // members-----------------------------------------------
    final BroadcastRegisterService service;

    // method------------------------------------------------
    @Override
    public final void onReceive( Context context, Intent intent ){
        // ロック設定自体を強制的にオフにし、設定変更を通知する
        if( !LauncherUtils.isAppDefaultHome( service.getApplicationContext() ) ) {
            // All four steps run only when the app is no longer the default home; otherwise the
            // broadcast changes nothing.
            LauncherPrefs.saveBoolean( "KEY_ENABLED_NFCLOCK", false );
            BroadcastRegisterService.notifyNotDefaultHome( service );
            Intent aIntent = new Intent( "jp.co.telvivio.smartpasslocknfc.ACTION_CHANGED_PREFERENCE" );
            service.getLocalBroadcastManager().sendBroadcast( aIntent );
            LauncherUtils.restartRegisterService( service.getApplicationContext() );
        }
    }

    DefaultHomeCheckReceiver( BroadcastRegisterService registerService ){
        service = registerService;
    }
}
