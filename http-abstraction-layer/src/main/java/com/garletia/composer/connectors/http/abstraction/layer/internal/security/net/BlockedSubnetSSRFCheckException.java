/*
 * Message-only SSRF check error; its parent constructor tags it with the SECURITY error type.
 */
package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

public class BlockedSubnetSSRFCheckException extends SSRFCheckException {

	public BlockedSubnetSSRFCheckException(String message) {
		super(message);
	}

}
