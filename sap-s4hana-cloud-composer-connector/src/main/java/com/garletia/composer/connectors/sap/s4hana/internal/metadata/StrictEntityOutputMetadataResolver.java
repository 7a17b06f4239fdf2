/*
 * Supplies the output type of operations that return an entity. It asks a MetadataService, built
 * on the context's connection, for the output entity type of the selected service and entity type.
 * Its category comes from an EntityOutputMetadataResolver held as a field, so the two report the
 * same category; that delegate is used for nothing else here.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata;

import com.garletia.composer.connectors.sap.s4hana.internal.operation.parameter.S4HanaTypeParameterGroup;
import com.garletia.connector.sap.s4hana.internal.metadata.output.EntityOutputMetadataResolver;
import com.garletia.connector.sap.s4hana.internal.service.MetadataService;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.OutputTypeResolver;
import org.mule.runtime.api.util.MultiMap;

/**
 * An output metadata resolver for entity output types
 */
public class StrictEntityOutputMetadataResolver implements OutputTypeResolver<S4HanaTypeParameterGroup> {

    private final EntityOutputMetadataResolver delegate = new EntityOutputMetadataResolver();

    @Override
    public MetadataType getOutputType(MetadataContext context, S4HanaTypeParameterGroup key) throws MetadataResolvingException, ConnectionException {
        MetadataContextResolver contextResolver = new MetadataContextResolver(context);
        MetadataService metadataService = contextResolver.getMetadataService()
                .orElseThrow(() -> new MetadataResolvingException("Error while getting entity output metadata", FailureCode.CONNECTION_FAILURE));
        // Both MultiMap arguments are passed empty.
        return metadataService.getOutputEntityMetadataType(context, key.getService(), key.getType(),
                MultiMap.emptyMultiMap(), MultiMap.emptyMultiMap());
    }

    @Override
    public String getCategoryName() {
        return delegate.getCategoryName();
    }

    @Override
    public String getResolverName() {
        // The resolver name is this class's simple name, not the delegate's.
        return this.getClass().getSimpleName();
    }
}
