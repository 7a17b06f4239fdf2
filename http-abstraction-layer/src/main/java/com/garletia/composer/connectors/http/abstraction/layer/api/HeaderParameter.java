package com.garletia.composer.connectors.http.abstraction.layer.api;

/**
 * A key and value pair sent as an HTTP header.
 */
public interface HeaderParameter {

	/**
	 * Header name. Several parameters may share a key, and Utils.toMultiMap keeps each of their
	 * values.
	 */
	String getKey();

	/**
	 * Value sent under getKey().
	 */
	String getValue();

}
