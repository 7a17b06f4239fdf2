/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the entity to read, by its key.
 */
package com.garletia.connector.sap.s4hana.internal.operation.group;

import java.util.Map;

public class GetEntityParameterGroup {
  private String service;
  private String entityType;
  private String expand;
  private String select;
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

  public String getExpand() {
    return expand;
  }

  public String getSelect() {
    return select;
  }

  public Map<String, Object> getKey() {
    return key;
  }

  public static class Builder {

    private final GetEntityParameterGroup group = new GetEntityParameterGroup();

    public Builder withService(String service) {
      group.service = service;
      return this;
    }

    public Builder withEntityType(String entityType) {
      group.entityType = entityType;
      return this;
    }

    public Builder withExpand(String expand) {
      group.expand = expand;
      return this;
    }

    public Builder withSelect(String select) {
      group.select = select;
      return this;
    }

    public Builder withKey(Map<String, Object> key) {
      group.key = key;
      return this;
    }

    public GetEntityParameterGroup build() {
      return group;
    }
  }
}
