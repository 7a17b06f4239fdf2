package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

/**
 * Scheme was misformed or did not match the allowed protocols
 */
public class InvalidSchemeSSRFCheckException extends SSRFCheckException {

	/**
	 * Message only, so the text alone has to say which scheme was rejected.
	 */
	public InvalidSchemeSSRFCheckException(String message) {
		super(message);
	}

}
