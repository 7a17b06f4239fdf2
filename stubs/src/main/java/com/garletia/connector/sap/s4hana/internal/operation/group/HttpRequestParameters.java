/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * custom headers and query parameters that go on a request, and its response timeout.
 */
package com.garletia.connector.sap.s4hana.internal.operation.group;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.util.MultiMap;

public class HttpRequestParameters {

  private MultiMap<String, String> customHeaders = MultiMap.emptyMultiMap();
  private MultiMap<String, String> customQueryParams = MultiMap.emptyMultiMap();
  private int responseTimeout;
  private TimeUnit responseTimeoutUnit;

  public static Builder builder() {
    return new Builder();
  }

  public MultiMap<String, String> getCustomHeaders() {
    return customHeaders;
  }

  public MultiMap<String, String> getCustomQueryParams() {
    return customQueryParams;
  }

  public Duration getResponseTimeout() {
    return Duration.ofMillis(responseTimeoutUnit.toMillis(responseTimeout));
  }

  public static class Builder {

    private final HttpRequestParameters parameters = new HttpRequestParameters();

    public Builder withCustomHeaders(MultiMap<String, String> customHeaders) {
      parameters.customHeaders = customHeaders;
      return this;
    }

    public Builder withCustomQueryParams(MultiMap<String, String> customQueryParams) {
      parameters.customQueryParams = customQueryParams;
      return this;
    }

    public Builder withResponseTimeout(int responseTimeout) {
      parameters.responseTimeout = responseTimeout;
      return this;
    }

    public Builder withResponseTimeoutUnit(TimeUnit responseTimeoutUnit) {
      parameters.responseTimeoutUnit = responseTimeoutUnit;
      return this;
    }

    public HttpRequestParameters build() {
      return parameters;
    }
  }
}
