/*
 * Reports failures while building or applying an IP network mask; its parent tags it with the
 * SECURITY error type.
 */
package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

public class AddressMaskingException extends SSRFCheckException {
	public AddressMaskingException(String message, Throwable cause) {
		super(message, cause);
	}

	public AddressMaskingException(String message) {
		super(message);
	}
}
