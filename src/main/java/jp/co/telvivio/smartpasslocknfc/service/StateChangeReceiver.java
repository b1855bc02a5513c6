/*
 * Receiver owned by BroadcastRegisterService that turns each NFC adapter state broadcast into a
 * boolean saved through BroadcastRegisterService.saveNfcState.
 */
package jp.co.telvivio.smartpasslocknfc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.telvivio.smartpasslocknfc.utility.NfcUtils;

final class StateChangeReceiver extends BroadcastReceiver{
    // NFCの状態変化を捉えたらロックon/offする

    // members-----------------------------------------------
    final BroadcastRegisterService service;

    // methods-----------------------------------------------
    @Override
    public final void onReceive( Context context, Intent intent ){
        // A broadcast without the state extra falls back to STATE_OFF and so saves true.
        final int state = intent.getIntExtra( NfcUtils.EXTRA_ADAPTER_STATE, NfcUtils.STATE_OFF );

        // Off and turning-on save true, on and turning-off save false; any other state value saves
        // nothing.
        if ( state == NfcUtils.STATE_OFF || state == NfcUtils.STATE_TURNING_ON ) {
            BroadcastRegisterService.saveNfcState( service, true );
        } else if ( state == NfcUtils.STATE_ON || state == NfcUtils.STATE_TURNING_OFF ) {
            BroadcastRegisterService.saveNfcState( service, false );
        }
    }

    StateChangeReceiver( BroadcastRegisterService registerService ){
        service = registerService;
    }
}
