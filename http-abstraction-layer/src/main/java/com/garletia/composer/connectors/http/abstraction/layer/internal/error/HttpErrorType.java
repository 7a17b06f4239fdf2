package com.garletia.composer.connectors.http.abstraction.layer.internal.error;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * Error types raised by the HTTP abstraction layer.
 */
public enum HttpErrorType implements ErrorTypeDefinition<HttpErrorType> {
	/**
	 * IPNetwork parse failures carry this type, as IPNetworkTest checks.
	 */
	SECURITY
}
