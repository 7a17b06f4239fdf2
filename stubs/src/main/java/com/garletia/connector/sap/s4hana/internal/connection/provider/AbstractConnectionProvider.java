/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * makes OData connections to an SAP S/4HANA system over the JDK's HTTP client; subclasses give the Authorization header.
 */
package com.garletia.connector.sap.s4hana.internal.connection.provider;

import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaODataConnection;
import com.garletia.connector.sap.s4hana.internal.connection.provider.group.RequestConfiguration;
import com.garletia.connector.sap.s4hana.internal.connection.provider.group.ServiceDiscoveryConfiguration;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.store.ObjectStoreManager;
import org.mule.runtime.http.api.HttpService;

public abstract class AbstractConnectionProvider {

  protected final BaseConnectionProviderConfiguration configuration;
  private HttpClient client;

  protected AbstractConnectionProvider(BaseConnectionProviderConfiguration configuration) {
    this.configuration = configuration;
  }

  public void initialise() {
    client = HttpClient.newBuilder()
        .connectTimeout(configuration.getRequestConfiguration().getConnectionTimeout())
        .build();
  }

  public S4HanaODataConnection connect() throws ConnectionException {
    return new S4HanaODataConnection(client, configuration, this::authorization);
  }

  public void disconnect(S4HanaConnection connection) {
    ((S4HanaODataConnection) connection).close();
  }

  public void dispose() {
    client = null;
  }

  /**
   * @return the value of the Authorization header that every request carries
   */
  protected abstract String authorization();

  public static class BaseConnectionProviderConfiguration {

    private String configName;
    private HttpService httpService;
    private String baseUrl;
    private int cacheEntryTtl;
    private TimeUnit cacheEntryTtlTimeUnit;
    private int edmExpirationInterval;
    private TimeUnit edmExpirationIntervalTimeUnit;
    private ObjectStoreManager objectStoreManager;
    private RequestConfiguration requestConfiguration;
    private ServiceDiscoveryConfiguration serviceDiscoveryConfiguration;

    public String getBaseUrl() {
      return baseUrl.replaceAll("/+$", "");
    }

    public Duration getEdmExpirationInterval() {
      return Duration.ofMillis(edmExpirationIntervalTimeUnit.toMillis(edmExpirationInterval));
    }

    public RequestConfiguration getRequestConfiguration() {
      return requestConfiguration;
    }

    public ServiceDiscoveryConfiguration getServiceDiscoveryConfiguration() {
      return serviceDiscoveryConfiguration;
    }

    public BaseConnectionProviderConfiguration withConfigName(String configName) {
      this.configName = configName;
      return this;
    }

    public BaseConnectionProviderConfiguration withHttpService(HttpService httpService) {
      this.httpService = httpService;
      return this;
    }

    public BaseConnectionProviderConfiguration withBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
      return this;
    }

    public BaseConnectionProviderConfiguration withCacheEntryTtl(int cacheEntryTtl) {
      this.cacheEntryTtl = cacheEntryTtl;
      return this;
    }

    public BaseConnectionProviderConfiguration withCacheEntryTtlTimeUnit(TimeUnit cacheEntryTtlTimeUnit) {
      this.cacheEntryTtlTimeUnit = cacheEntryTtlTimeUnit;
      return this;
    }

    public BaseConnectionProviderConfiguration withEdmExpirationInterval(int edmExpirationInterval) {
      this.edmExpirationInterval = edmExpirationInterval;
      return this;
    }

    public BaseConnectionProviderConfiguration withEdmExpirationIntervalTimeUnit(TimeUnit edmExpirationIntervalTimeUnit) {
      this.edmExpirationIntervalTimeUnit = edmExpirationIntervalTimeUnit;
      return this;
    }

    public BaseConnectionProviderConfiguration withObjectStoreManager(ObjectStoreManager objectStoreManager) {
      this.objectStoreManager = objectStoreManager;
      return this;
    }

    public BaseConnectionProviderConfiguration withRequestConfiguration(RequestConfiguration requestConfiguration) {
      this.requestConfiguration = requestConfiguration;
      return this;
    }

    public BaseConnectionProviderConfiguration withServiceDiscoveryConfiguration(ServiceDiscoveryConfiguration serviceDiscoveryConfiguration) {
      this.serviceDiscoveryConfiguration = serviceDiscoveryConfiguration;
      return this;
    }
  }
}
