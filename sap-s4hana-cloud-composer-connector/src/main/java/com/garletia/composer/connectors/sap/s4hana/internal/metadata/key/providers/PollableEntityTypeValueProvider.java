/*
 * Lists the entity sets of one chosen OData service whose entity type has a LastChangeDateTime
 * property, as choices for a polling source. The service name comes from the service parameter,
 * and the injected connection's metadata service returns that service's entity sets. Each entity
 * set is kept by name when the property is present, and metadata or connection failures are
 * rethrown as value-resolving errors.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata.key.providers;

import static com.garletia.composer.connectors.sap.s4hana.internal.error.ErrorCodes.EDM_METADATA_RETRIEVAL_ERROR;
import static com.garletia.composer.connectors.sap.s4hana.internal.error.ErrorCodes.METADATA_CONNECTION_ERROR;

import com.garletia.connector.sap.s4hana.internal.connection.S4HanaODataConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.values.ValueBuilder;
import org.mule.runtime.extension.api.values.ValueProvider;
import org.mule.runtime.extension.api.values.ValueResolvingException;

public class PollableEntityTypeValueProvider implements ValueProvider {

	/**
	 * Injected by the runtime before resolve runs; resolve reads all metadata through it.
	 */
	@Connection
	S4HanaODataConnection connection;

	@Parameter
	@Placement(order = 1)
	String service;

	@Override
	public Set<Value> resolve() throws ValueResolvingException {
		List<String> pollableEntityTypes = new ArrayList<>();
		try{
			for (EdmEntitySet entitySet : connection.getMetadataService().getEntitySets(service)) {
				// The property match is exact and case-sensitive because it is a string lookup in
				// the name collection; entity sets lacking the property are skipped silently.
				if (entitySet.getEntityType().getPropertyNames().contains("LastChangeDateTime")) {
					pollableEntityTypes.add(entitySet.getName());
				}
			}
		} catch (EdmException e) {
			// Only the cause of the caught exception is passed on, with the failure code
			// "UNKNOWN".
			throw new ValueResolvingException(EDM_METADATA_RETRIEVAL_ERROR, "UNKNOWN", e.getCause());
		} catch (ConnectionException e) {
			throw new ValueResolvingException(METADATA_CONNECTION_ERROR, "CONNECTION_FAILURE", e.getCause());
		}

		// When no entity set qualifies, the empty list is passed as it is.
		return ValueBuilder.getValuesFor(pollableEntityTypes);
	}
}
