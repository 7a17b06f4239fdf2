/*
 * Supplies the input type for operations that take an entity. It builds a MetadataService on the
 * context's connection and asks it for the input entity type of the service and entity type
 * selected in the parameter group. Without a connection it fails with CONNECTION_FAILURE.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata;

import com.garletia.composer.connectors.sap.s4hana.internal.operation.parameter.S4HanaTypeParameterGroup;
import com.garletia.connector.sap.s4hana.internal.service.MetadataService;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;
import org.mule.runtime.api.util.MultiMap;

/**
 * An input metadata resolver for entity input types
 */
public class StrictEntityInputMetadataResolver implements InputTypeResolver<S4HanaTypeParameterGroup> {
    @Override
    public MetadataType getInputMetadata(MetadataContext context, S4HanaTypeParameterGroup key)
            throws MetadataResolvingException, ConnectionException {

        MetadataContextResolver contextResolver = new MetadataContextResolver(context);
        MetadataService metadataService = contextResolver.getMetadataService()
                .orElseThrow(() -> new MetadataResolvingException("", FailureCode.CONNECTION_FAILURE));
        // This calls getInputEntityMetadataType, not the getEntityMetadataType used for create, so
        // the two resolvers can give different types for the same entity; both MultiMaps are
        // empty.
        return metadataService.getInputEntityMetadataType(context, key.getService(), key.getType(),
                MultiMap.emptyMultiMap(), MultiMap.emptyMultiMap());
    }

    @Override
    public String getCategoryName() {
        return "Entity";
    }

    @Override
    public String getResolverName() {
        // The simple class name becomes the resolver name, so renaming the class changes the
        // reported name.
        return this.getClass().getSimpleName();
    }
}
