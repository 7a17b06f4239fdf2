/*
 * Connection provider for basic authentication. It adds username and password parameters to the
 * base URL inherited from the parent. The delegate is built from the parent's shared base
 * configuration plus these two values.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.connection.provider;

import com.garletia.connector.sap.s4hana.internal.connection.provider.BasicAuthenticationConnectionProvider;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Password;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.semantics.connectivity.BasicAuth;
import org.mule.sdk.api.annotation.semantics.security.Username;

@BasicAuth
@Alias("basic-authentication")
@DisplayName("Basic Authentication")
public class S4HanaBasicAuthConnectionProvider extends S4HanaConnectionProvider<BasicAuthenticationConnectionProvider> {

    /**
     * Placement order 2 puts this field after the parent's base URL, which uses order 1.
     */
    @Parameter
    @Placement(order = 2)
    @DisplayName("Username")
    @Summary("The account username with which to log into SAP S/4HANA.")
    @Username
    private String username;

    @Password
    @Parameter
    @Placement(order = 3)
    @DisplayName("Password")
    @Summary("The account password with which to log into SAP S/4HANA.")
    private String password;

    /**
     * Called from the parent's initialise only when no delegate exists yet. Username and password
     * must already be injected at that point, because they are read once here.
     */
    @Override
    protected BasicAuthenticationConnectionProvider createDelegate() {
        return BasicAuthenticationConnectionProvider.builder(getDefaultBaseConfiguration())
                .withUsername(username)
                .withPassword(password)
                .build();
    }

    /**
     * Only the parent's debug log message uses this name.
     */
    @Override
    protected String providerName() {
        return getClass().getSimpleName();
    }
}
