package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

/**
 * A loopback address has been detected
 */
public class LoopbackAddressSSRFCheckException extends SSRFCheckException {

	/**
	 * Extends SSRFCheckException, so catching the base type also catches this one.
	 */
	public LoopbackAddressSSRFCheckException(String message) {
		super(message);
	}

}
