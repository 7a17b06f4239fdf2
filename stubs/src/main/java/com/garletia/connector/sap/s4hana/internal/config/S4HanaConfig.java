/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the connector's configuration; its time zone turns OData dates into local date-times and its timeout bounds requests.
 */
package com.garletia.connector.sap.s4hana.internal.config;

import java.time.Duration;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.util.DataUnit;

public class S4HanaConfig {

  private String defaultEncoding;
  private String configName;
  private String encoding;
  private String timeZone;
  private int batchBufferSize;
  private DataUnit bufferUnit;
  private int responseTimeout;
  private TimeUnit responseTimeoutUnit;
  private ZoneId zoneId;

  public static Builder builder() {
    return new Builder();
  }

  public void initialise() {
    zoneId = ZoneId.of(timeZone);
  }

  public void dispose() {
    zoneId = null;
  }

  public ZoneId getZoneId() {
    return zoneId != null ? zoneId : ZoneId.of(timeZone);
  }

  public Duration getResponseTimeout() {
    return Duration.ofMillis(responseTimeoutUnit.toMillis(responseTimeout));
  }

  public static class Builder {

    private final S4HanaConfig config = new S4HanaConfig();

    public Builder withDefaultEncoding(String defaultEncoding) {
      config.defaultEncoding = defaultEncoding;
      return this;
    }

    public Builder withConfigName(String configName) {
      config.configName = configName;
      return this;
    }

    public Builder withEncoding(String encoding) {
      config.encoding = encoding;
      return this;
    }

    public Builder withTimeZone(String timeZone) {
      config.timeZone = timeZone;
      return this;
    }

    public Builder withBatchBufferSize(int batchBufferSize) {
      config.batchBufferSize = batchBufferSize;
      return this;
    }

    public Builder withBufferUnit(DataUnit bufferUnit) {
      config.bufferUnit = bufferUnit;
      return this;
    }

    public Builder withResponseTimeout(int responseTimeout) {
      config.responseTimeout = responseTimeout;
      return this;
    }

    public Builder withResponseTimeoutUnit(TimeUnit responseTimeoutUnit) {
      config.responseTimeoutUnit = responseTimeoutUnit;
      return this;
    }

    public S4HanaConfig build() {
      return config;
    }
  }
}
