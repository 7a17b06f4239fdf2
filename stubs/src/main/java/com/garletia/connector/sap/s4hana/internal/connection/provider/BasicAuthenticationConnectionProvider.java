/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * connections whose requests carry Basic authentication.
 */
package com.garletia.connector.sap.s4hana.internal.connection.provider;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BasicAuthenticationConnectionProvider extends AbstractConnectionProvider {

  private String username;
  private String password;

  private BasicAuthenticationConnectionProvider(BaseConnectionProviderConfiguration configuration) {
    super(configuration);
  }

  public static Builder builder(BaseConnectionProviderConfiguration configuration) {
    return new Builder(configuration);
  }

  @Override
  protected String authorization() {
    return "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  public static class Builder {

    private final BasicAuthenticationConnectionProvider provider;

    private Builder(BaseConnectionProviderConfiguration configuration) {
      provider = new BasicAuthenticationConnectionProvider(configuration);
    }

    public Builder withUsername(String username) {
      provider.username = username;
      return this;
    }

    public Builder withPassword(String password) {
      provider.password = password;
      return this;
    }

    public BasicAuthenticationConnectionProvider build() {
      return provider;
    }
  }
}
