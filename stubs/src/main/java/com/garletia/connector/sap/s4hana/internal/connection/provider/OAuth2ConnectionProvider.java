/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * connections whose requests carry the client-credentials state's current access token as a Bearer token.
 */
package com.garletia.connector.sap.s4hana.internal.connection.provider;

import org.mule.runtime.extension.api.connectivity.oauth.ClientCredentialsState;

public class OAuth2ConnectionProvider extends AbstractConnectionProvider {

  private ClientCredentialsState oauthState;

  private OAuth2ConnectionProvider(BaseConnectionProviderConfiguration configuration) {
    super(configuration);
  }

  public static Builder builder(BaseConnectionProviderConfiguration configuration) {
    return new Builder(configuration);
  }

  @Override
  protected String authorization() {
    return "Bearer " + oauthState.getAccessToken();
  }

  public static class Builder {

    private final OAuth2ConnectionProvider provider;

    private Builder(BaseConnectionProviderConfiguration configuration) {
      provider = new OAuth2ConnectionProvider(configuration);
    }

    public Builder withOauthState(ClientCredentialsState oauthState) {
      provider.oauthState = oauthState;
      return this;
    }

    public OAuth2ConnectionProvider build() {
      return provider;
    }
  }
}
