/*
 * Bridges to the native "Utility" library, which is loaded once when the class initializes.
 * encryptToHex passes a non-empty string to the native encrypt and renders the returned bytes as
 * lowercase two-digit hex. An empty input, or a null or empty native result, gives "".
 */
package jp.co.telvivio.smartpasslocknfc.utility;

import android.text.TextUtils;

public class NFCLockNativeUtility {
    protected static native String waon();
    protected static native byte[] encrypt(String str);

    static {
        System.loadLibrary("Utility");
    }

    public static String getWaonValue() {
        return waon();
    }
    public static String encryptToHex(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        byte[] enc = encrypt(str);
        if(enc == null || enc.length == 0) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder();
        for (byte b : enc) {
            // %02x on a byte prints its unsigned value, so, e.g., bytes 0x0A and -1 become "0a"
            // and "ff".
            strBuilder.append(String.format("%02x", b));
        }

        return strBuilder.toString();
    }
}
