/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the entity to create or update.
 */
package com.garletia.connector.sap.s4hana.internal.operation.group;

import java.util.Map;

public class EntityParameterGroup {
  private String service;
  private String entityType;
  private Map<String, Object> entity;

  public static Builder builder() {
    return new Builder();
  }

  public String getService() {
    return service;
  }

  public String getType() {
    return entityType;
  }

  public Map<String, Object> getEntity() {
    return entity;
  }

  public static class Builder {

    private final EntityParameterGroup group = new EntityParameterGroup();

    public Builder withService(String service) {
      group.service = service;
      return this;
    }

    public Builder withEntityType(String entityType) {
      group.entityType = entityType;
      return this;
    }

    public Builder withEntity(Map<String, Object> entity) {
      group.entity = entity;
      return this;
    }

    public EntityParameterGroup build() {
      return group;
    }
  }
}
