/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * a value that could not be parsed or written.
 */
package com.garletia.connector.sap.s4hana.internal.error.exception;

public class ParsingException extends RuntimeException {

  public ParsingException(Throwable cause) {
    super(cause);
  }
}
