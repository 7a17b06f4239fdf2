/*
 * Holds the service and entity type that the Mule runtime fills in as parameters and combines,
 * service first, into one metadata key. Neither accepts expressions, so both are fixed when
 * configured. Value-based equality lets two groups with the same pair act as one key.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.source.parameter.group;

import java.util.Objects;

import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyPart;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Service and entity type parameters forming the metadata key of polling triggers.
 */
public class PollableTypeParameterGroup {

    @Parameter
    @Placement(order = 1)
    @MetadataKeyPart(order = 1)
    @DisplayName("Service")
    @Summary("The type of service")
    @Expression(ExpressionSupport.NOT_SUPPORTED)
    private String service;

    @Parameter
    @Placement(order = 2)
    @MetadataKeyPart(order = 2)
    @DisplayName("Entity type")
    @Summary("The type of entity")
    @Expression(ExpressionSupport.NOT_SUPPORTED)
    private String entityType;


    public String getService() {
        return service;
    }

    /**
     * Returns entityType, so the entity type is read through getType.
     */
    public String getType() {
        return entityType;
    }
    

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the exact same class keeps equality symmetric even if a subclass adds fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PollableTypeParameterGroup that = (PollableTypeParameterGroup) o;
        // Objects.equals treats two null fields as equal, so two unset groups compare equal.
        return Objects.equals(service, that.service)
                && Objects.equals(entityType, that.entityType);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal groups give equal hash codes.
        return Objects.hash(service, entityType);
    }
}
