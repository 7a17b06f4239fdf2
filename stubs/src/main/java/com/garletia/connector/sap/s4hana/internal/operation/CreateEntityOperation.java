/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * creates an entity with a POST to its entity set.
 */
package com.garletia.connector.sap.s4hana.internal.operation;

import com.garletia.connector.sap.s4hana.api.ResponseAttributes;
import com.garletia.connector.sap.s4hana.internal.config.S4HanaConfig;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.operation.group.EntityParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.HttpRequestParameters;

import java.net.http.HttpResponse;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.runtime.operation.Result;

public class CreateEntityOperation {

  public Result<Map<String, Object>, ResponseAttributes> createEntity(S4HanaConfig config, S4HanaConnection connection,
                                                                      EntityParameterGroup entityParameters,
                                                                      HttpRequestParameters requestParameters)
      throws ConnectionException {
    EdmEntitySet set = ODataEntities.entitySet(connection, entityParameters.getService(), entityParameters.getType());
    HttpResponse<byte[]> response = connection.send("POST", entityParameters.getService(), entityParameters.getType(), Map.of(),
        ODataEntities.write(set, entityParameters.getEntity(), config.getZoneId()), requestParameters);
    return ODataEntities.result(ODataEntities.readEntry(set, response.body(), config.getZoneId()), response);
  }
}
