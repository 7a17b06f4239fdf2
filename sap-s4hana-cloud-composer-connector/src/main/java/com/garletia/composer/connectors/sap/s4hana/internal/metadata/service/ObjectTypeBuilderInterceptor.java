/*
 * Wraps an object type builder so that every field added directly to it is created through
 * ObjectFieldTypeBuilderInterceptor. That interceptor labels fields from the EDM structural type
 * given at construction. All other calls are forwarded to the wrapped builder, which holds the
 * fields and produces the final object type.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata.service;

import org.apache.olingo.odata2.api.edm.EdmStructuralType;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;

class ObjectTypeBuilderInterceptor extends ObjectTypeBuilder {

    private ObjectTypeBuilder delegate;
    /**
     * Structural type whose properties supply the labels; it is handed to each field wrapper.
     */
    private EdmStructuralType type;

    public ObjectTypeBuilderInterceptor(ObjectTypeBuilder original, EdmStructuralType type) {
        // The JSON format only satisfies the superclass constructor; the object type is built by
        // the delegate.
        super(MetadataFormat.JSON);
        this.delegate = original;
        this.type = type;
    }

    @Override
    public ObjectFieldTypeBuilder addField() {
        // A new field wrapper is made on every addField call, so each one reruns the
        // duplicate-label count over all properties of the type.
        return new ObjectFieldTypeBuilderInterceptor(delegate.addField(), type);
    }

    @Override
    public ObjectTypeBuilder ordered(boolean ordered) {
        return delegate.ordered(ordered);
    }

    @Override
    public ObjectTypeBuilder id(String typeIdentifier) {
        return delegate.id(typeIdentifier);
    }

    @Override
    public ObjectTypeBuilder with(TypeAnnotation extension) {
        return delegate.with(extension);
    }

    @Override
    public ObjectTypeBuilder description(String lang, String content) {
        return delegate.description(lang, content);
    }

    @Override
    public ObjectTypeBuilder description(String content) {
        return delegate.description(content);
    }

    @Override
    public ObjectTypeBuilder label(String label) {
        return delegate.label(label);
    }

    @Override
    public ObjectTypeBuilder open() {
        // Like the other forwarding methods, this returns the delegate's result rather than this
        // wrapper, so labelling applies only to addField called directly on the wrapper.
        return delegate.open();
    }

    @Override
    public BaseTypeBuilder openWith() {
        return delegate.openWith();
    }

    @Override
    public ObjectTypeBuilder openWith(TypeBuilder openRestriction) {
        return delegate.openWith(openRestriction);
    }

    @Override
    public ObjectTypeBuilder openWith(MetadataType openRestriction) {
        return delegate.openWith(openRestriction);
    }

    @Override
    public ObjectType build() {
        return delegate.build();
    }
}
