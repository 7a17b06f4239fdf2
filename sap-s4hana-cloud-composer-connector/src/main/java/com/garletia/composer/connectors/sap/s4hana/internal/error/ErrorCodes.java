/*
 * Message strings for failures in the connector's metadata code, used when such failures are
 * wrapped in S4HanaRuntimeException; each starts with its own code, M001 to M005.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.error;

public class ErrorCodes {

    private ErrorCodes() {
        // Throwing here means no instance can be made even through reflection, so the constants
        // are only ever used statically.
        throw new IllegalStateException("Helper class");
    }

    public static final String EDM_METADATA_RETRIEVAL_ERROR = "M001: Failed to retrieve OData EDM information while resolving metadata.";
    public static final String METADATA_CONNECTION_ERROR = "M002: SAP S4Hana Connection error occurred while retrieving metadata.";
    public static final String UTILS_OBJ_MAPPER_READ_ERROR = "M003: Failed to read stream while parsing values into a map";
    public static final String METADATA_ENTITY_SET_CONNECTION_ERROR = "M004: Failed to retrieve EDM Entity Sets from SAP.";
    public static final String EDM_FORMAT_EXCEPTION = "M005: EDM Format problem occurred during parsing.";

}
