/*
 * Decodes Base64 text with the platform decoder in its default mode, and turns the platform's
 * unchecked IllegalArgumentException into the checked Base64DecoderException.
 */
package com.cytania.mxclock.billing;

/**
 * Base64 of the app's key and the store's signatures, handed on to android.util.Base64
 */
public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
