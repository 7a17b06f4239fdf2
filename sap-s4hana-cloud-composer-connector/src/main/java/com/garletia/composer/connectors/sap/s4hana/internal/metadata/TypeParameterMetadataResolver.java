/*
 * Builds the type-key tree for all entity sets: one parent key per service the connection reports,
 * with a child key for each of its entity sets, all given readable display names through SAPUtils.
 * Without a connection the result is an empty set.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata;

import com.garletia.composer.connectors.sap.s4hana.internal.utils.SAPUtils;

import java.util.Set;
import java.util.stream.Collectors;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

/**
 * A Type Keys metadata resolver for all OData Entity types
 */
public class TypeParameterMetadataResolver implements TypeKeysResolver {

    @Override
    public Set<MetadataKey> getKeys(MetadataContext context)
            throws MetadataResolvingException, ConnectionException {

        final MetadataContextResolver contextResolver = new MetadataContextResolver(context);

        // Services are processed in parallel. The inner stream of entity sets is sequential, and
        // reduce starts from the service builder and adds each entity key with withChild. A
        // service with no entity sets still yields a childless key. A ConnectionException while
        // listing entity sets escapes as S4HanaRuntimeException.
        return contextResolver.getServices().parallel().map(service -> contextResolver.getEntityTypes(service)
                .map(e -> MetadataKeyBuilder.newKey(e).withDisplayName(SAPUtils.entityTypeToHumanReadable(e)))
                .reduce(MetadataKeyBuilder.newKey(service).withDisplayName(SAPUtils.serviceToHumanReadable(service)), MetadataKeyBuilder::withChild))
                .map(MetadataKeyBuilder::build)
                .collect(Collectors.toSet());
    }

    @Override
    public String getCategoryName() {
        return "Entity";
    }

}
