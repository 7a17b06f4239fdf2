/*
 * Supplies the output type of a polling source. The connection is taken from the metadata context,
 * and its metadata service builds the entity type for the service and entity type named in the
 * parameter group, with both MultiMap arguments passed empty. A missing connection fails with a
 * CONNECTION_FAILURE metadata error before any metadata is read.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata.output;

import com.garletia.composer.connectors.sap.s4hana.internal.source.parameter.group.PollableTypeParameterGroup;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaODataConnection;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.util.MultiMap;

public class PollableEntityOutputMetadataResolver implements OutputTypeResolver<PollableTypeParameterGroup> {


    @Override
    public MetadataType getOutputType(MetadataContext context, PollableTypeParameterGroup typeParameterGroup) throws MetadataResolvingException, ConnectionException {
        return ((S4HanaODataConnection) context.getConnection()
            .orElseThrow(() -> new MetadataResolvingException("Error while getting entity output metadata", FailureCode.CONNECTION_FAILURE)))
            .getMetadataService().getOutputEntityMetadataType(context, typeParameterGroup.getService(), typeParameterGroup.getType(), new MultiMap<>(), new MultiMap<>());
    }


    @Override
    public String getCategoryName() {
        // The metadata runtime uses this fixed category name to identify the resolver's group.
        return "TRIGGER_ENTITY";
    }

}
