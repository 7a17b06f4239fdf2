/*
 * Supplies the input type for creating an entity. It takes the service and entity type chosen in
 * the parameter group and gets a MetadataService built on the context's connection. It then asks
 * that service for the entity's metadata type. Without a connection it fails with
 * CONNECTION_FAILURE.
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
 * An input metadata resolver for the {@code create-entity} operation
 */
public class CreateEntityInputMetadataResolver implements InputTypeResolver<S4HanaTypeParameterGroup> {
    @Override
    public MetadataType getInputMetadata(MetadataContext metadataContext, S4HanaTypeParameterGroup s4HanaTypeParameterGroup)
            throws MetadataResolvingException, ConnectionException {
        MetadataContextResolver contextResolver = new MetadataContextResolver(metadataContext);
        // getMetadataService is empty only when the context holds no connection, so that case is
        // reported as a connection failure instead of reaching a null connection.
        MetadataService metadataService = contextResolver.getMetadataService()
                .orElseThrow(() -> new MetadataResolvingException("Error while getting Create-entity input metadata", FailureCode.CONNECTION_FAILURE));
        // Both MultiMap arguments are empty and the trailing flag is true; the other entity
        // resolvers call different MetadataService methods that take no such flag.
        return metadataService.getEntityMetadataType(metadataContext, s4HanaTypeParameterGroup.getService(), s4HanaTypeParameterGroup.getType(), MultiMap.emptyMultiMap(), MultiMap.emptyMultiMap(), true);
    }

    /**
     * Matches the category of the other Entity resolvers, since Mule expects resolvers used on one
     * component to share a category.
     */
    @Override
    public String getCategoryName() {
        return "Entity";
    }

    @Override
    public String getResolverName() {
        return this.getClass().getSimpleName();
    }
}
