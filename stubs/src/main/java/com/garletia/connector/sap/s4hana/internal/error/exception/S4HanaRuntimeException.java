/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * an unchecked failure of the connector.
 */
package com.garletia.connector.sap.s4hana.internal.error.exception;

public class S4HanaRuntimeException extends RuntimeException {

  public S4HanaRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
