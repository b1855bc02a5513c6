/*
 * Checks purchase data against an RSA signature. generatePublicKey turns a Base64 X.509 key into a
 * PublicKey, and verify uses it to check a Base64 SHA1withRSA signature over the data's UTF-8
 * bytes.
 */
package jp.co.telvivio.smartpasslocknfc.billing;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// 購入データの署名検証
final class Security {

	// Base64 の公開鍵（X.509）から PublicKey を作る。不正な鍵の場合は null
	static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (Exception e) {
			return null;
		}
	}

	// 購入データの SHA1withRSA 署名（Base64）を検証する。鍵や署名が不正な場合は false
	static boolean verify(PublicKey publicKey, String signedData, String signature) {
		// A null key, null data or undecodable signature throws inside this block, so the result
		// is false.
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
