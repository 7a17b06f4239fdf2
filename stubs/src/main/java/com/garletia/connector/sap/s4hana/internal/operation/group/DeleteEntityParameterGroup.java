/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the entity to delete, by its key.
 */
package com.garletia.connector.sap.s4hana.internal.operation.group;

import java.util.Map;

public class DeleteEntityParameterGroup {
  private String service;
  private String entityType;
  private Map<String, Object> key;

  public static Builder builder() {
    return new Builder();
  }

  public String getService() {
    return service;
  }

  public String getType() {
    return entityType;
  }

  public Map<String, Object> getKey() {
    return key;
  }

  public static class Builder {

    private final DeleteEntityParameterGroup group = new DeleteEntityParameterGroup();

    public Builder withService(String service) {
      group.service = service;
      return this;
    }

    public Builder withEntityType(String entityType) {
      group.entityType = entityType;
      return this;
    }

    public Builder withKey(Map<String, Object> key) {
      group.key = key;
      return this;
    }

    public DeleteEntityParameterGroup build() {
      return group;
    }
  }
}
