package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

import com.garletia.composer.connectors.http.abstraction.layer.internal.error.HttpErrorType;
import com.garletia.composer.connectors.http.abstraction.layer.internal.error.exception.HttpException;

/**
 * Base class for network error checks when SSRF filters are enabled. Extends
 * HttpException with the SECURITY error type. If a different exception class
 * is needed, it is recommended to extend from this class.
 */
public class SSRFCheckException extends HttpException {

	/**
	 * Both constructors fix the error type to SECURITY, so every subclass carries it. Callers can
	 * catch this base type to handle all SSRF rejections together.
	 */
	public SSRFCheckException(String message, Throwable cause) {
		super(message, HttpErrorType.SECURITY, cause);
	}

	public SSRFCheckException(String message) {
		super(message, HttpErrorType.SECURITY);
	}

}
