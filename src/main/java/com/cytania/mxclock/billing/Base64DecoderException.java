/*
 * A checked exception that carries only the message of a decoding failure.
 */
package com.cytania.mxclock.billing;

/**
 * thrown when a string is not valid Base64
 */
public class Base64DecoderException extends Exception {

	public Base64DecoderException(String message) {
		super(message);
	}
}
