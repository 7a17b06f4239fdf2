package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

/**
 * IPNetwork class could not parse string into the expected ip/cidr format.
 */
public class NetworkFormatException extends SSRFCheckException {
	/**
	 * Use this constructor when there is an underlying parse failure to chain; otherwise use the
	 * message-only one.
	 */
	public NetworkFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetworkFormatException(String message) {
		super(message);
	}
}
