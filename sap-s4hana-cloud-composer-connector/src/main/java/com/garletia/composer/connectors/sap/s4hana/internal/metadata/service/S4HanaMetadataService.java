/*
 * Builds metadata types like its superclass, but toMetadata hands the superclass an object builder
 * wrapped in ObjectTypeBuilderInterceptor, so the fields built for the given structural type carry
 * labels from its EDM annotations.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata.service;

import com.garletia.connector.sap.s4hana.internal.connection.S4HanaODataConnection;
import com.garletia.connector.sap.s4hana.internal.service.odata.MetadataODataService;

import java.util.List;

import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmStructuralType;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;

public class S4HanaMetadataService extends MetadataODataService {

    public S4HanaMetadataService(S4HanaODataConnection connection) {
        super(connection);
    }

    @Override
    public void toMetadata(BaseTypeBuilder baseTypeBuilder, ObjectTypeBuilder parentBuilder, EdmStructuralType complexType,
                           List<String> filteredFields, List<String> filteredTypes, boolean markAllFieldsAsOptional) throws EdmException {
        // Only the parent builder is wrapped, bound to this complexType; the base builder, the
        // filters and the optional flag pass through unchanged.
        super.toMetadata(baseTypeBuilder, new ObjectTypeBuilderInterceptor(parentBuilder, complexType), complexType, filteredFields,
                filteredTypes, markAllFieldsAsOptional);
    }
}
