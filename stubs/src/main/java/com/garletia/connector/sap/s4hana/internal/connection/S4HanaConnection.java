/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * a connection to an SAP S/4HANA system's OData services.
 */
package com.garletia.connector.sap.s4hana.internal.connection;

import com.garletia.connector.sap.s4hana.internal.operation.group.HttpRequestParameters;
import com.garletia.connector.sap.s4hana.internal.service.MetadataService;

import java.net.http.HttpResponse;
import java.util.Map;

import org.mule.runtime.api.connection.ConnectionException;

public interface S4HanaConnection {

  MetadataService getMetadataService();

  /**
   * Sends a request to a resource of a service. Failed logons and I/O failures raise a {@link ConnectionException},
   * other error statuses a {@code ModuleException} with an {@code S4HanaErrorType} and the server's message.
   */
  HttpResponse<byte[]> send(String method, String service, String resource, Map<String, String> query, byte[] body,
                            HttpRequestParameters parameters) throws ConnectionException;
}
