/*
 * Wraps NfcAdapter for the rest of the app. Its constants mirror the adapter's broadcast action,
 * extra and states, and its static helpers read a tag's ID, check whether NFC is on and open the
 * NFC settings. For NDEF tags, extractNdefIntentPair builds an NDEF_DISCOVERED intent from a
 * received tag intent together with its first message. handleNdefIntent later launches that
 * intent, falling back to viewing the first record's URI.
 */
package jp.co.telvivio.smartpasslocknfc.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Pair;

public final class NfcUtils {
    /**
     * These aliases let callers such as BroadcastRegisterService register for and read adapter
     * state without importing NfcAdapter.
     */
    public static final String ACTION_ADAPTER_STATE_CHANGED = NfcAdapter.ACTION_ADAPTER_STATE_CHANGED;
    public static final String EXTRA_ADAPTER_STATE = NfcAdapter.EXTRA_ADAPTER_STATE;
    public static final int STATE_OFF = NfcAdapter.STATE_OFF;
    public static final int STATE_TURNING_ON = NfcAdapter.STATE_TURNING_ON;
    public static final int STATE_ON = NfcAdapter.STATE_ON;
    public static final int STATE_TURNING_OFF = NfcAdapter.STATE_TURNING_OFF;

    /**
     * タグのIDを16進文字列で取得する。IDが無い場合は null。
     */
    public static String getTagIdHex(Intent intent) {
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : id) {
            // %02x prints a byte as its unsigned value, so {0x04, (byte) 0xA1} gives "04a1". An
            // empty ID array gives an empty string, not null.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public static boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        // A device without NFC has no default adapter and counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    public static void openNfcSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }

    /**
     * NFC設定画面をリクエストコード 1 で開く。
     */
    public static void openNfcSettingsForResult(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), 1);
    }

    /**
     * タグのNDEFメッセージから、システムのNDEFディスパッチと同じ NDEF_DISCOVERED のIntentを作る。
     * NDEFメッセージが無い場合は null。
     */
    public static Pair<Intent, NdefMessage> extractNdefIntentPair(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0 || !(messages[0] instanceof NdefMessage)) {
            return null;
        }
        NdefMessage message = (NdefMessage) messages[0];
        // Only the first record of the first message decides the data or type; all the messages
        // still travel in the extras.
        NdefRecord record = message.getRecords()[0];
        Intent ndefIntent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        Uri uri = record.toUri();
        String mimeType = record.toMimeType();
        // A URI takes precedence over a MIME type; with neither, the intent carries only its
        // action.
        if (uri != null) {
            ndefIntent.setData(uri);
        } else if (mimeType != null) {
            ndefIntent.setType(mimeType);
        }
        ndefIntent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, messages);
        ndefIntent.putExtra(NfcAdapter.EXTRA_ID, intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
        ndefIntent.putExtra(NfcAdapter.EXTRA_TAG, (Parcelable) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        return new Pair<Intent, NdefMessage>(ndefIntent, message);
    }

    /**
     * 保持しておいたNDEFのIntentを対応するアプリへ渡す。NDEF_DISCOVERED を受けるアプリが無く、
     * URIを持つ場合は ACTION_VIEW で開く。
     */
    public static boolean handleNdefIntent(Context context, Intent intent, NdefMessage message) {
        // The flag allows starting from a non-Activity context, and it is added to the caller's
        // own intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Returns false when the first record has no URI or when no app handles either intent.
            Uri uri = message.getRecords()[0].toUri();
            if (uri == null) {
                return false;
            }
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (ActivityNotFoundException e2) {
                return false;
            }
        }
    }
}
