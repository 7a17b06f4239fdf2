/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the status and headers of an OData response; header names are lower case.
 */
package com.garletia.connector.sap.s4hana.api;

import org.mule.runtime.api.util.MultiMap;

public class ResponseAttributes {

  private final int statusCode;
  private final MultiMap<String, String> headers;

  public ResponseAttributes(int statusCode, MultiMap<String, String> headers) {
    this.statusCode = statusCode;
    this.headers = headers;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public MultiMap<String, String> getHeaders() {
    return headers;
  }
}
