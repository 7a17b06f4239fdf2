/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the error types that a failed OData request raises.
 */
package com.garletia.connector.sap.s4hana.internal.error;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public enum S4HanaErrorType implements ErrorTypeDefinition<S4HanaErrorType> {
  BAD_REQUEST, NOT_FOUND, PRECONDITION_FAILED, SERVER_ERROR, CONNECTIVITY;

  public static S4HanaErrorType fromStatus(int status) {
    switch (status) {
      case 404:
        return NOT_FOUND;
      case 412:
      case 428:
        return PRECONDITION_FAILED;
      default:
        return status >= 500 ? SERVER_ERROR : BAD_REQUEST;
    }
  }
}
