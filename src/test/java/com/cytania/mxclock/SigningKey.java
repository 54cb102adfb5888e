/*
 * Generates an RSA key pair per instance. It hands out the public key as X.509 bytes in unwrapped
 * Base64, the form BillingHelper takes, and produces Base64 SHA1withRSA signatures over a string's
 * bytes, the form verify checks.
 */
package com.cytania.mxclock;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** a test's own RSA key pair, standing where the app's key would, to sign purchases as the store does */
class SigningKey {

	static final String UNLOCK_PURCHASE = "{\"productId\":\"unlock_license_key\"}";

	final KeyPair pair;

	SigningKey() throws Exception {
		pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	String publicKey() {
		return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	String sign(String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(pair.getPrivate());
		signature.update(data.getBytes());
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
