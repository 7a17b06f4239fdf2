/*
 * Both constructors pass the message and the HttpErrorType straight to Mule's ModuleException,
 * whose getType() gives the type back; subclasses, such as the network parsing errors checked in
 * IPNetworkTest, inherit this.
 */
package com.garletia.composer.connectors.http.abstraction.layer.internal.error.exception;

import com.garletia.composer.connectors.http.abstraction.layer.internal.error.HttpErrorType;

import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * An HTTP abstraction layer failure, carrying its {@link HttpErrorType}.
 */
public class HttpException extends ModuleException {

	public HttpException(String message, HttpErrorType type, Throwable cause) {
		super(message, type, cause);
	}

	public HttpException(String message, HttpErrorType type) {
		super(message, type);
	}

}
