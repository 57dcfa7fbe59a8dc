package com.mellero.unity.huawei;

/**
 * Holds the app's IAP public key (Base64 X.509) that HuaweiActivity.initIAP sets and the
 * purchase signature checks read.
 */
public class Key {

	/**
	 * Null until initIAP sets it. Package-private, so only this package can write it.
	 */
	static String publicKey;

	static String getPublicKey() {
		return publicKey;
	}
}
