/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the service and entity type that an operation or source works on.
 */
package com.garletia.connector.sap.s4hana.internal.operation.group;

import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyPart;
import org.mule.runtime.extension.api.annotation.param.Parameter;

public class TypeParameterGroup {

  @Parameter
  @MetadataKeyPart(order = 1)
  private String service;

  @Parameter
  @MetadataKeyPart(order = 2)
  private String entityType;

  public String getService() {
    return service;
  }

  public String getType() {
    return entityType;
  }
}
