/*
 * Base for services that poll by restarting themselves through AlarmManager. startWatching starts
 * the service, and every start (from that call or from an alarm) goes through onStartCommand,
 * which runs the subclass's check(). scheduleNextCheck arms one alarm that starts the service
 * again after getInterval() milliseconds, so polling goes on only while check() keeps calling it.
 * stopWatching cancels that alarm and stops the service.
 */
package jp.co.telvivio.smartpasslocknfc.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public abstract class AlarmPollService extends Service{
    // members--------------------------------------------
    protected final IBinder binder = new ServiceBinder( this );
    // override----------------------------------------------
    protected abstract long getInterval();

    @Override
    public IBinder onBind( Intent intent ) {
        // サービスのアクティビティへの接続
        return binder;
    }

    @Override
    public int onStartCommand( final Intent intent, final int flags, final int startId ) {
        final int ret = super.onStartCommand( intent, flags, startId );
        check();
        return ret;
    }

    // methods---------------------------------------------
    public final AlarmPollService startWatching( Context context ){
        // サービスを起動する
        Intent i = new Intent( context, getClass() );
        i.putExtra( "type", "start" );
        context.startService( i );
        return this;
    }

    protected abstract void check();

    public void stopWatching( Context context ) {
        // Same component and request code 0 as in scheduleNextCheck, so this PendingIntent matches
        // the armed alarm and cancel removes it.
        PendingIntent intent = PendingIntent.getService(
                context, 0, new Intent( context, this.getClass() ), PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager am = ( AlarmManager )context.getSystemService( Context.ALARM_SERVICE );
        am.cancel( intent );
        stopSelf();
    }

    public void scheduleNextCheck() {
        long tick = SystemClock.elapsedRealtime();
        PendingIntent intent = PendingIntent.getService(
                this, 0, new Intent(this, this.getClass() ), PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager am = ( AlarmManager )getSystemService( Context.ALARM_SERVICE );
        // ELAPSED_REALTIME does not wake a sleeping device, and re-arming an equal PendingIntent
        // replaces its earlier alarm, so at most one check is pending.
        am.set( AlarmManager.ELAPSED_REALTIME, tick + getInterval(), intent );
    }
}
