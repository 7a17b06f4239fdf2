/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the entities to query, a page at a time.
 */
package com.garletia.connector.sap.s4hana.internal.operation.group;

public class QueryParameterGroup {
  private String service;
  private String entityType;
  private String expand;
  private String select;
  private String orderBy;
  private String filter;
  private int pageSize;
  private Integer top;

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

  public String getOrderBy() {
    return orderBy;
  }

  public String getFilter() {
    return filter;
  }

  public int getPageSize() {
    return pageSize;
  }

  public Integer getTop() {
    return top;
  }

  public static class Builder {

    private final QueryParameterGroup group = new QueryParameterGroup();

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

    public Builder withOrderBy(String orderBy) {
      group.orderBy = orderBy;
      return this;
    }

    public Builder withFilter(String filter) {
      group.filter = filter;
      return this;
    }

    public Builder withPageSize(int pageSize) {
      group.pageSize = pageSize;
      return this;
    }

    public Builder withTop(int top) {
      group.top = top;
      return this;
    }

    public QueryParameterGroup build() {
      return group;
    }
  }
}
