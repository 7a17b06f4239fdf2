/*
 * Describes, for the Mule metadata framework, the input an operation expects: an object with one
 * required string field called SalesOrder. The runtime calls getInputMetadata with a type builder
 * taken from the metadata context and with the selected key group. The resolver is grouped under
 * the Entity category and uses its class simple name as its resolver name.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata;

import com.garletia.connector.sap.s4hana.internal.operation.group.TypeParameterGroup;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

public class EntityKeyInputMetadata implements InputTypeResolver<TypeParameterGroup> {
    @Override
    public MetadataType getInputMetadata(MetadataContext context, TypeParameterGroup key)
            throws MetadataResolvingException, ConnectionException {
        BaseTypeBuilder baseTypeBuilder = context.getTypeBuilder();
        
        ObjectTypeBuilder typeBuilder = baseTypeBuilder.objectType();

        ObjectFieldTypeBuilder requiredFieldBuilder = typeBuilder.addField();
        // required(true) makes the field mandatory in the described input, and the label and key
        // carry the same text.
        requiredFieldBuilder
            .label("SalesOrder")
            .key("SalesOrder")
            .value(baseTypeBuilder.stringType())
            .required(true);

        return typeBuilder.build();
    }

    @Override
    public String getCategoryName() {
        return "Entity";
    }

    @Override
    public String getResolverName() {
        return this.getClass().getSimpleName();
    }    
}
