/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * deletes the entity with the given key, with the given headers, such as If-Match.
 */
package com.garletia.connector.sap.s4hana.internal.operation;

import com.garletia.connector.sap.s4hana.api.ResponseAttributes;
import com.garletia.connector.sap.s4hana.internal.config.S4HanaConfig;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.operation.group.DeleteEntityParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.HttpRequestParameters;

import java.net.http.HttpResponse;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.runtime.operation.Result;

public class DeleteEntityOperation {

  public Result<Void, ResponseAttributes> deleteEntity(S4HanaConfig config, S4HanaConnection connection,
                                                       DeleteEntityParameterGroup entityParameters,
                                                       HttpRequestParameters requestParameters)
      throws ConnectionException {
    EdmEntitySet set = ODataEntities.entitySet(connection, entityParameters.getService(), entityParameters.getType());
    HttpResponse<byte[]> response = connection.send("DELETE", entityParameters.getService(),
        ODataEntities.keyPath(set, entityParameters.getKey(), config.getZoneId()), Map.of(), null, requestParameters);
    return ODataEntities.result(null, response);
  }
}
