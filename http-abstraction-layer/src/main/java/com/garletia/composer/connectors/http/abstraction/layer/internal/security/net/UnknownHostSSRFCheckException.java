package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

/**
 * There was a problem parsing the URL
 */
public class UnknownHostSSRFCheckException extends SSRFCheckException {

	/**
	 * Message only, so any underlying resolver exception is not kept.
	 */
	public UnknownHostSSRFCheckException(String message) {
		super(message);
	}

}
