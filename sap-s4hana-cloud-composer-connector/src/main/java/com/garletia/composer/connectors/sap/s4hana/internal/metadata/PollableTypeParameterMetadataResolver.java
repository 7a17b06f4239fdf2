/*
 * Lists the entity sets that can drive a polling trigger for each OData service the
 * MetadataService reports. Services are handled in parallel. Each one fetches its EDM and keeps
 * the entity sets that pass the timestamp check below. Every service with at least one such set
 * adds one parent key to a shared concurrent set, with the matching entity sets as its children.
 * Services without matches are left out. A failure to fetch or read any EDM ends the whole
 * resolution with an S4HanaRuntimeException.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata;

import static com.garletia.composer.connectors.sap.s4hana.internal.error.ErrorCodes.EDM_FORMAT_EXCEPTION;
import static com.garletia.composer.connectors.sap.s4hana.internal.error.ErrorCodes.EDM_METADATA_RETRIEVAL_ERROR;

import com.garletia.composer.connectors.sap.s4hana.internal.utils.SAPUtils;
import com.garletia.connector.sap.s4hana.internal.error.exception.S4HanaRuntimeException;
import com.garletia.connector.sap.s4hana.internal.service.MetadataService;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.olingo.odata2.api.edm.Edm;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.TypeKeysResolver;

/**
 * A Type Keys metadata resolver for the pollable OData Entity types
 */
public class PollableTypeParameterMetadataResolver implements TypeKeysResolver {

    @Override
    public Set<MetadataKey> getKeys(MetadataContext context)
            throws MetadataResolvingException, ConnectionException {

        final MetadataContextResolver contextResolver = new MetadataContextResolver(context);
        final MetadataService metadataService = contextResolver.getMetadataService()
                .orElseThrow(() -> new MetadataResolvingException("", FailureCode.CONNECTION_FAILURE));

        return resolveKeys(metadataService);
    }

    /**
     * Public and separate from getKeys, so it can be run against any MetadataService directly
     * without a MetadataContext.
     */
    public Set<MetadataKey> resolveKeys(MetadataService metadataService) {
        // A concurrent key set is needed because the parallel forEach below adds to it from
        // several threads at once.
        Set<MetadataKey> keys = ConcurrentHashMap.newKeySet();

        metadataService.getServiceNames().parallel().forEach(service -> {
            try {
                final Edm serviceMetadata = metadataService.getMetadataEdm(service);

                // This set is local to one lambda call, so a plain HashSet is enough.
                Set<MetadataKey> pollableEntities = new HashSet<>();

                // Only entity sets carrying a last-change timestamp can be polled
                for (EdmEntitySet set : serviceMetadata.getEntitySets()) {
                    // contains compares with equals, so the property name must match exactly,
                    // including case.
                    if (set.getEntityType().getPropertyNames().contains("LastChangeDateTime")) {
                        pollableEntities.add(MetadataKeyBuilder.newKey(set.getName()).withDisplayName(SAPUtils.entityTypeToHumanReadable(set.getName())).build());
                    }
                }

                // A service with no pollable entity sets would otherwise produce a parent key with
                // no children.
                if (!pollableEntities.isEmpty()) {
                    MetadataKeyBuilder serviceKeyBuilder = MetadataKeyBuilder.newKey(service).withDisplayName(SAPUtils.serviceToHumanReadable(service));
                    // For example, a service with two matching entity sets yields one key with two
                    // children.
                    pollableEntities.forEach(serviceKeyBuilder::withChild);
                    keys.add(serviceKeyBuilder.build());
                }
            } catch (ConnectionException e) {
                // Checked exceptions cannot leave the forEach lambda, so they are wrapped; an
                // exception from one parallel task is rethrown from forEach to the caller.
                throw new S4HanaRuntimeException(EDM_METADATA_RETRIEVAL_ERROR, e);
            } catch (EdmException | MetadataResolvingException e) {
                // EDM parsing problems and metadata resolving errors are reported with the same
                // format message.
                throw new S4HanaRuntimeException(EDM_FORMAT_EXCEPTION, e);
            }
        });
        // The order of the keys is unspecified, since they are added in parallel.
        return keys;
    }

    @Override
    public String getCategoryName() {
        return "TRIGGER_ENTITY";
    }

}
