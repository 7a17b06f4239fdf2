/*
 * Reports a CIDR suffix that is not an integer, keeping the number-parse failure as its cause.
 */
package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

public class CIDRParseException extends SSRFCheckException {
	public CIDRParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
