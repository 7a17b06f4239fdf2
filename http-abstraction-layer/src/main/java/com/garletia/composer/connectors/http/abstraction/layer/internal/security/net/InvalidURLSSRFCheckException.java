package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

/**
 * When URL scheme isn't supported by the code
 */
public class InvalidURLSSRFCheckException extends SSRFCheckException {

	/**
	 * Message only, unlike the format exceptions, which can also chain a cause.
	 */
	public InvalidURLSSRFCheckException(String message) {
		super(message);
	}

}
