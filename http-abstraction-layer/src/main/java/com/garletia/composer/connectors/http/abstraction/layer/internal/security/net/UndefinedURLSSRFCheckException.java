package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

/**
 * When URL is empty || null || undefined
 */
public class UndefinedURLSSRFCheckException extends SSRFCheckException {

	/**
	 * Message only, because a null or empty URL has no cause to chain.
	 */
	public UndefinedURLSSRFCheckException(String message) {
		super(message);
	}

}
