package com.garletia.composer.connectors.sap.s4hana.internal.utils;

import com.garletia.composer.connectors.sap.s4hana.internal.operation.parameter.S4HanaTypeParameterGroup;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.model.odata.KeyPropertyPredicate;

import java.util.Map;
import java.util.stream.Collectors;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.util.MultiMap;

/**
 * Helpers for building requests.
 */
public class RequestUtils {

    /**
     * Throws so that instantiation fails even through reflection.
     */
    private RequestUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * A null ETag leaves the map empty, so no If-Match is sent and the request is unconditional.
     * With an ETag, the server may refuse the request if the entity changed since that ETag was
     * read.
     */
    public static MultiMap<String,String> prepareHeadersWithETag(String etag){
        MultiMap<String,String> headers = new MultiMap<>() ;
        if(etag != null){
            headers.put("If-Match", etag);
        }
        return headers;
    }


    /**
     * Extracts the entries of an entity data map that are key properties of the entity.
     * @param connection The s4hana connection
     * @param typeParameters parameters describing the entity
     * @param entityData the data to filter
     * @return the key map
     * @throws ConnectionException if the entity set metadata cannot be retrieved
     */
    public static Map<String, Object> toKeyMap(S4HanaConnection connection,
            S4HanaTypeParameterGroup typeParameters, Map<String, Object> entityData) throws ConnectionException {

        // Entity set metadata is looked up on every call, with no extra headers or query
        // parameters.
        EdmEntitySet entitySet = connection.getMetadataService().getEdmEntitySet(typeParameters.getService(),
                typeParameters.getType(), MultiMap.emptyMultiMap(), MultiMap.emptyMultiMap());
        KeyPropertyPredicate predicate = new KeyPropertyPredicate(entitySet);

        // Keeps only entries the key-property predicate accepts; empty data gives an empty map.
        // Collectors.toMap throws NullPointerException if a kept value is null.
        return entityData.entrySet().stream().filter(predicate)
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

}
