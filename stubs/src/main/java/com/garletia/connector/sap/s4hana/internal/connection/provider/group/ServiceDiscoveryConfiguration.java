/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * where the service catalog is, and the services that it does not list.
 */
package com.garletia.connector.sap.s4hana.internal.connection.provider.group;

import java.util.Set;

public class ServiceDiscoveryConfiguration {

  private boolean discoveryEnabled;
  private String serviceDiscoveryPath;
  private String serviceDirectory;
  private Set<String> unlistedServices;

  public static Builder builder() {
    return new Builder();
  }

  public boolean isDiscoveryEnabled() {
    return discoveryEnabled;
  }

  public String getServiceDiscoveryPath() {
    return serviceDiscoveryPath;
  }

  public String getServiceDirectory() {
    return serviceDirectory;
  }

  public Set<String> getUnlistedServices() {
    return unlistedServices;
  }

  public static class Builder {

    private final ServiceDiscoveryConfiguration configuration = new ServiceDiscoveryConfiguration();

    public Builder withDiscoveryEnabled(boolean discoveryEnabled) {
      configuration.discoveryEnabled = discoveryEnabled;
      return this;
    }

    public Builder withServiceDiscoveryPath(String serviceDiscoveryPath) {
      configuration.serviceDiscoveryPath = serviceDiscoveryPath;
      return this;
    }

    public Builder withServiceDirectory(String serviceDirectory) {
      configuration.serviceDirectory = serviceDirectory;
      return this;
    }

    public Builder withUnlistedServices(Set<String> unlistedServices) {
      configuration.unlistedServices = unlistedServices;
      return this;
    }

    public ServiceDiscoveryConfiguration build() {
      return configuration;
    }
  }
}
