/*
 * Holds the connection taken from a MetadataContext so that resolvers can get a MetadataService,
 * the service names or one service's entity sets without repeating null checks. The connection is
 * read once, in the constructor. Each getter returns an empty Optional or an empty Stream when
 * there was none, and the caller decides whether that is an error.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata;

import static com.garletia.composer.connectors.sap.s4hana.internal.error.ErrorCodes.METADATA_ENTITY_SET_CONNECTION_ERROR;

import com.garletia.composer.connectors.sap.s4hana.internal.metadata.service.S4HanaMetadataService;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaODataConnection;
import com.garletia.connector.sap.s4hana.internal.error.exception.S4HanaRuntimeException;
import com.garletia.connector.sap.s4hana.internal.service.MetadataService;

import java.util.Optional;
import java.util.stream.Stream;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;

/**
 * Util class to abstract common initialization from {@link MetadataContext}
 */
public class MetadataContextResolver {

    private final S4HanaODataConnection connection;

    public MetadataContextResolver(MetadataContext context) throws ConnectionException {

        // The cast requires any connection present to be an S4HanaODataConnection; any other type
        // fails here with ClassCastException.
        connection = (S4HanaODataConnection) context.getConnection().orElse(null);
    }

    public Optional<S4HanaODataConnection> getConnection() {
        return Optional.ofNullable(connection);
    }

    public Optional<MetadataService> getMetadataService() {
        if (connection != null) {
            // Each call creates a new S4HanaMetadataService; none is cached.
            return Optional.of(new S4HanaMetadataService(connection));
        }
        return Optional.empty();
    }

    public Stream<String> getServices() {
        if (connection != null) {
            return connection.getMetadataService().getServiceNames();
        }
        return Stream.empty();
    }

    public Stream<String> getEntityTypes(String service) {
        try {
            if (connection != null) {
                return connection.getEntitySets(service).stream();
            }
            return Stream.empty();
        } catch (ConnectionException e) {
            // The checked ConnectionException is wrapped in an unchecked one, which lets this
            // method be called inside stream lambdas such as those in
            // TypeParameterMetadataResolver.
            throw new S4HanaRuntimeException(METADATA_ENTITY_SET_CONNECTION_ERROR, e);
        }
    }

}
