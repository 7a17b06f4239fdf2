/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * reads an entity by its key; the attributes carry its ETag.
 */
package com.garletia.connector.sap.s4hana.internal.operation;

import com.garletia.connector.sap.s4hana.api.ResponseAttributes;
import com.garletia.connector.sap.s4hana.internal.config.S4HanaConfig;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.operation.group.GetEntityParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.HttpRequestParameters;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.runtime.operation.Result;

public class GetEntityOperation {

  public Result<Map<String, Object>, ResponseAttributes> getEntity(S4HanaConfig config, S4HanaConnection connection,
                                                                   GetEntityParameterGroup entityParameters,
                                                                   HttpRequestParameters requestParameters)
      throws ConnectionException {
    EdmEntitySet set = ODataEntities.entitySet(connection, entityParameters.getService(), entityParameters.getType());
    Map<String, String> query = new HashMap<>();
    if (entityParameters.getSelect() != null && !entityParameters.getSelect().isEmpty()) {
      query.put("$select", entityParameters.getSelect());
    }
    if (entityParameters.getExpand() != null && !entityParameters.getExpand().isEmpty()) {
      query.put("$expand", entityParameters.getExpand());
    }
    HttpResponse<byte[]> response = connection.send("GET", entityParameters.getService(),
        ODataEntities.keyPath(set, entityParameters.getKey(), config.getZoneId()), query, null, requestParameters);
    return ODataEntities.result(ODataEntities.readEntry(set, response.body(), config.getZoneId()), response);
  }
}
