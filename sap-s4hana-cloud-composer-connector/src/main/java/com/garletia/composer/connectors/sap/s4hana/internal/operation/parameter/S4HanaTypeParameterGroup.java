/*
 * Carries the two design-time choices, service then entity type, that together form the metadata
 * key used to resolve entity input and output types.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.operation.parameter;

import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyPart;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Both fields are ordered key parts and reject expressions, so their values are fixed when the
 * flow is designed.
 */
public class S4HanaTypeParameterGroup {

  /**
   * The type of service
   */
  @Parameter
  @Placement(order = 1)
  @MetadataKeyPart(order = 1)
  @DisplayName("Service")
  @Summary("The type of service")
  @Expression(ExpressionSupport.NOT_SUPPORTED)
  private String service;

  /**
   * The type of entity
   */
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
   * Returns the entity type field, not the service; callers pass it to withEntityType.
   */
  public String getType() {
    return entityType;
  }

}
