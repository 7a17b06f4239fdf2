/*
 * Lists the OData service names that have at least one entity set whose entity type carries a
 * LastChangeDateTime property, so that only services usable for polling are offered. For each
 * service name from the connection's metadata service, the service's EDM is loaded and its entity
 * sets are scanned until the first match. Matching names are collected in the order they are found
 * and turned into values. A metadata, EDM or connection failure on any service stops the whole
 * listing and surfaces as a value-resolving error.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata.key.providers;

import static com.garletia.composer.connectors.sap.s4hana.internal.error.ErrorCodes.EDM_METADATA_RETRIEVAL_ERROR;
import static com.garletia.composer.connectors.sap.s4hana.internal.error.ErrorCodes.METADATA_CONNECTION_ERROR;

import com.garletia.connector.sap.s4hana.internal.connection.S4HanaODataConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.values.ValueBuilder;
import org.mule.runtime.extension.api.values.ValueProvider;
import org.mule.runtime.extension.api.values.ValueResolvingException;

public class PollableServiceValueProvider implements ValueProvider {

    @Connection
    S4HanaODataConnection connection;

    @Override
    public Set<Value> resolve() throws ValueResolvingException {
        List<String> pollableServices = new ArrayList<>();
        try{
            // The name stream is collected into a list first so that a plain for-each can iterate
            // it; each iteration then makes its own getMetadataEdm call for that service.
            for (String serviceName : connection.getMetadataService().getServiceNames().collect(Collectors.toList())) {
                boolean isPollable = false;
                for (EdmEntitySet entitySet : connection.getMetadataService().getMetadataEdm(serviceName).getEntitySets()) {
                    if (entitySet.getEntityType().getPropertyNames().contains("LastChangeDateTime")) {
                        isPollable = true;
                        // One matching entity set is enough, so the scan stops early; a service
                        // with no entity sets stays non-pollable.
                        break;
                    }
                }
                if (isPollable) {
                    pollableServices.add(serviceName);
                }
            }
        } catch (MetadataResolvingException | EdmException e) {
            // Both exceptions share one handler and one failure code, so a caller cannot tell them
            // apart by the code.
            throw new ValueResolvingException(EDM_METADATA_RETRIEVAL_ERROR, "UNKNOWN", e.getCause());
        } catch (ConnectionException e) {
            throw new ValueResolvingException(METADATA_CONNECTION_ERROR, "CONNECTION_FAILURE", e.getCause());
        }

        return ValueBuilder.getValuesFor(pollableServices);
    }
}
