/*
 * Wraps an object field builder so that each field added by key name gets a display label taken
 * from the label annotation of the matching EDM property. The constructor reads the label of every
 * property once and records the labels that occur more than once. key(String) then delegates to
 * the wrapped builder and sets the label, adding the key name in parentheses when the label is
 * shared. Every other builder call is forwarded unchanged, so the resulting field comes from the
 * wrapped builder.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata.service;

import static java.util.function.Function.identity;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.olingo.odata2.api.edm.EdmAnnotationAttribute;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.edm.EdmStructuralType;
import org.apache.olingo.odata2.api.edm.EdmTyped;
import org.mule.metadata.api.annotation.Accessibility;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectKeyBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;

/**
 * Allows to add label to specific fields.
 */
public class ObjectFieldTypeBuilderInterceptor extends ObjectFieldTypeBuilder {

    /**
     * Namespace in which the "label" annotation attribute is looked up on each property.
     */
    private static final String SAP_NAMESPACE = "http://www.sap.com/Protocols/SAPData";
    /**
     * Receives every builder call; the wrapper only adds labels on top.
     */
    private ObjectFieldTypeBuilder delegate;
    /**
     * Labels that are shared by two or more properties of the structural type; computed once in
     * the constructor.
     */
    private Set<String> duplicates;
    private EdmStructuralType type;

    public ObjectFieldTypeBuilderInterceptor(ObjectFieldTypeBuilder original, EdmStructuralType type) {
        // The JSON format only satisfies the superclass constructor; the field itself is built by
        // the delegate.
        super(MetadataFormat.JSON);
        this.delegate = original;
        try {
            // Properties without a label contribute nothing. For example, properties A and B both
            // labelled "Amount" and C labelled "Tax" give the counts Amount=2 and Tax=1.
            Map<String, Long> result = type.getPropertyNames().stream()
                    .map(propName -> resolvePropertyLabel(type, propName))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.groupingBy(identity(), Collectors.counting()));
            // Only counts above one are kept, so in the example duplicates holds just "Amount".
            this.duplicates = result.entrySet().stream()
                    .filter(set -> set.getValue() > 1)
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet());
        } catch (Exception e) {}
        this.type = type;
    }

    @Override
    public ObjectFieldTypeBuilder key(String keyName) {
        // The delegate's returned builder is the one labelled and returned, so chained calls
        // continue on the delegate rather than on this wrapper.
        ObjectFieldTypeBuilder builder = this.delegate.key(keyName);
        resolvePropertyLabel(type, keyName)
                .ifPresent(label -> builder.label(duplicates.contains(label) ? String.format("%s (%s)", label, keyName) : label));
        return builder;
    }

    /**
     * Returns empty when a simple property has no label annotation or when the EDM lookup throws.
     * Any member that is not an EdmProperty, including a null result from getProperty, falls to
     * the else branch and is labelled with its own name.
     */
    private Optional<String> resolvePropertyLabel(EdmStructuralType type, String propertyName) {
        Optional<String> propertyLabel = Optional.empty();
        try {
            EdmTyped property = type.getProperty(propertyName);
            if (property instanceof EdmProperty) {
                // Only the local name "label" in SAP_NAMESPACE is consulted; a label under any
                // other namespace is not found.
                EdmAnnotationAttribute edmAnnotationAttribute = ((EdmProperty) property).getAnnotations().getAnnotationAttribute("label", SAP_NAMESPACE);
                if (edmAnnotationAttribute != null) {
                    propertyLabel = Optional.of(edmAnnotationAttribute.getText());
                }
            } else {
                // Non-simple properties are labelled with their own name
                propertyLabel = Optional.of(propertyName);
            }
        } catch (EdmException e) {
            // EDM errors count as "no label", so key() leaves the field unlabelled instead of
            // failing.
            propertyLabel = Optional.empty();
        }
        return propertyLabel;
    }

    @Override
    public ObjectFieldTypeBuilder with(TypeAnnotation extension) {
        return delegate.with(extension);
    }

    @Override
    public ObjectFieldTypeBuilder withKeyAnnotation(TypeAnnotation extension) {
        return delegate.withKeyAnnotation(extension);
    }

    @Override
    public ObjectFieldTypeBuilder description(String lang, String content) {
        return delegate.description(lang, content);
    }

    @Override
    public ObjectFieldTypeBuilder description(String content) {
        return delegate.description(content);
    }

    @Override
    public ObjectFieldTypeBuilder required() {
        return delegate.required();
    }

    @Override
    public ObjectFieldTypeBuilder required(boolean required) {
        return delegate.required(required);
    }

    @Override
    public ObjectFieldTypeBuilder repeated(boolean repeated) {
        return delegate.repeated(repeated);
    }

    @Override
    public ObjectFieldTypeBuilder accessibility(Accessibility accessibility) {
        return delegate.accessibility(accessibility);
    }

    @Override
    public ObjectFieldTypeBuilder occurrence(Number min, Number max) {
        return delegate.occurrence(min, max);
    }

    /**
     * An explicit label goes straight to the delegate, bypassing the annotation lookup and the
     * duplicate suffix.
     */
    @Override
    public ObjectFieldTypeBuilder label(String label) {
        return delegate.label(label);
    }

    /**
     * Keys given as a QName or a Pattern are forwarded without a label, since only key(String)
     * resolves annotations.
     */
    @Override
    public ObjectKeyBuilder key(QName keyName) {
        return delegate.key(keyName);
    }

    @Override
    public ObjectFieldTypeBuilder key(Pattern pattern) {
        return delegate.key(pattern);
    }

    @Override
    public BaseTypeBuilder value() {
        return delegate.value();
    }

    @Override
    public ObjectFieldTypeBuilder value(MetadataType typeValue) {
        return delegate.value(typeValue);
    }

    @Override
    public ObjectFieldTypeBuilder value(TypeBuilder<?> builder) {
        return delegate.value(builder);
    }

    @Override
    public ObjectFieldType build() {
        return delegate.build();
    }
}
