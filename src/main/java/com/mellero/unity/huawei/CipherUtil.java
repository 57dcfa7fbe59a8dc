package com.mellero.unity.huawei;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature over purchase data with the app's public key.
 */
public class CipherUtil {

	/**
	 * True only when sign (Base64) is a SHA256WithRSA signature of content under publicKey (Base64
	 * X.509); any error gives false.
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		// Bad Base64, a bad key or null inputs all land in the catch. A purchase that cannot be
		// checked is therefore never reported as verified.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA256WithRSA");
			signature.initVerify(key);
			// Verifies the UTF-8 bytes of content, so content must be exactly the string the store
			// signed.
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
