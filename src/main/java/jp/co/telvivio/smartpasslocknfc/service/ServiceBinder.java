/*
 * Binder returned from AlarmPollService.onBind; it keeps the owning service so same-package code
 * holding the binder can reach it, and it leaves every transaction to Binder's default handling.
 */
package jp.co.telvivio.smartpasslocknfc.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceBinder extends Binder{
    // members-----------------------------------------------
    final AlarmPollService service;

    // methods-----------------------------------------------
    @Override
    protected final boolean onTransact(
            int code,
            Parcel data,
            Parcel reply,
            int flags )
            throws RemoteException{
        return super.onTransact( code, data, reply, flags );
    }

    ServiceBinder( AlarmPollService owner ){
        service = owner;
    }
}
