/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the output type of an entity, from the connection's metadata service.
 */
package com.garletia.connector.sap.s4hana.internal.metadata.output;

import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.operation.group.TypeParameterGroup;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.util.MultiMap;

public class EntityOutputMetadataResolver implements OutputTypeResolver<TypeParameterGroup> {

  @Override
  public String getCategoryName() {
    return "Entity";
  }

  @Override
  public MetadataType getOutputType(MetadataContext context, TypeParameterGroup key) throws MetadataResolvingException, ConnectionException {
    return context.<S4HanaConnection>getConnection()
        .orElseThrow(() -> new MetadataResolvingException("No connection to resolve the entity output type", FailureCode.CONNECTION_FAILURE))
        .getMetadataService()
        .getOutputEntityMetadataType(context, key.getService(), key.getType(), MultiMap.emptyMultiMap(), MultiMap.emptyMultiMap());
  }
}
