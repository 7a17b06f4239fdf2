/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * default headers and query parameters of every request, timeouts and whether modifying requests fetch a CSRF token.
 */
package com.garletia.connector.sap.s4hana.internal.connection.provider.group;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.util.Pair;

public class RequestConfiguration {

  private List<Pair<String, String>> defaultHeaders;
  private List<Pair<String, String>> defaultQueryParams;
  private int connectionTimeout;
  private TimeUnit connectionTimeoutUnit;
  private int clientTimeout;
  private TimeUnit clientTimeoutUnit;
  private boolean retrieveCsrfToken;

  public static Builder builder() {
    return new Builder();
  }

  public List<Pair<String, String>> getDefaultHeaders() {
    return defaultHeaders;
  }

  public List<Pair<String, String>> getDefaultQueryParams() {
    return defaultQueryParams;
  }

  public Duration getConnectionTimeout() {
    return Duration.ofMillis(connectionTimeoutUnit.toMillis(connectionTimeout));
  }

  public Duration getClientTimeout() {
    return Duration.ofMillis(clientTimeoutUnit.toMillis(clientTimeout));
  }

  public boolean isRetrieveCsrfToken() {
    return retrieveCsrfToken;
  }

  public static class Builder {

    private final RequestConfiguration configuration = new RequestConfiguration();

    public Builder withDefaultHeaders(List<Pair<String, String>> defaultHeaders) {
      configuration.defaultHeaders = defaultHeaders;
      return this;
    }

    public Builder withDefaultQueryParams(List<Pair<String, String>> defaultQueryParams) {
      configuration.defaultQueryParams = defaultQueryParams;
      return this;
    }

    public Builder withConnectionTimeout(int connectionTimeout) {
      configuration.connectionTimeout = connectionTimeout;
      return this;
    }

    public Builder withConnectionTimeoutUnit(TimeUnit connectionTimeoutUnit) {
      configuration.connectionTimeoutUnit = connectionTimeoutUnit;
      return this;
    }

    public Builder withClientTimeout(int clientTimeout) {
      configuration.clientTimeout = clientTimeout;
      return this;
    }

    public Builder withClientTimeoutUnit(TimeUnit clientTimeoutUnit) {
      configuration.clientTimeoutUnit = clientTimeoutUnit;
      return this;
    }

    public Builder withRetrieveCsrfToken(boolean retrieveCsrfToken) {
      configuration.retrieveCsrfToken = retrieveCsrfToken;
      return this;
    }

    public RequestConfiguration build() {
      return configuration;
    }
  }
}
