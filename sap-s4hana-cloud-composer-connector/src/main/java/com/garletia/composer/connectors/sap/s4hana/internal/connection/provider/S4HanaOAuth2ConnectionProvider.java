/*
 * Connection provider for OAuth2 client credentials. It builds its delegate from the parent's base
 * configuration together with a state object that forwards token reads to this instance's
 * oauthState field.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.connection.provider;

import com.garletia.connector.sap.s4hana.internal.connection.provider.OAuth2ConnectionProvider;

import java.util.Optional;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.ClientCredentials;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.connectivity.oauth.ClientCredentialsState;

@Alias("oauth2-client-credentials-authentication")
@DisplayName("Oauth2 Client Credentials Authentication")
@ClientCredentials(tokenUrl = "https://{host-name}/{oauth-service}/{generate-token-resource}")
public class S4HanaOAuth2ConnectionProvider
        extends S4HanaConnectionProvider<OAuth2ConnectionProvider>{

    /**
     * Nothing in this class assigns this field. The inner state class reads it on every token
     * call, so the delegate always sees the value the field holds at that moment.
     */
    private ClientCredentialsState oauthState;

    @Override
    protected OAuth2ConnectionProvider createDelegate() {
        // A new forwarding state object is passed instead of oauthState itself. The delegate can
        // therefore be built before oauthState has a value.
        return OAuth2ConnectionProvider.builder(getDefaultBaseConfiguration())
                .withOauthState(new DelegatedClientCredentialsState())
                .build();
    }

    @Override
    protected String providerName() {
        return getClass().getSimpleName();
    }

    /**
     * A non-static inner class, so each method reaches the enclosing provider's oauthState on
     * every call instead of holding a copy.
     */
    private class DelegatedClientCredentialsState implements ClientCredentialsState {

        @Override
        public String getAccessToken() {
            return oauthState.getAccessToken();
        }

        @Override
        public Optional<String> getExpiresIn() {
            return oauthState.getExpiresIn();
        }
    }
}
