/*
 * Base class for cached Mule connection providers. It passes initialise, connect, disconnect and
 * dispose on to a delegate of type T, which each subclass creates in createDelegate. Subclasses
 * build that delegate from getDefaultBaseConfiguration. That method assembles one base
 * configuration from the base URL, the config name, the injected HTTP service and object store
 * manager, and fixed request and discovery settings. initialise has to run first, because it is
 * the only place the delegate is assigned.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.connection.provider;

import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.connection.provider.AbstractConnectionProvider;
import com.garletia.connector.sap.s4hana.internal.connection.provider.group.RequestConfiguration;
import com.garletia.connector.sap.s4hana.internal.connection.provider.group.ServiceDiscoveryConfiguration;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.store.ObjectStoreManager;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.RefName;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.http.api.HttpService;
import org.mule.sdk.api.annotation.semantics.connectivity.Url;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Alias("s4hana-connection-provider")
@DisplayName("S4Hana Connection Provider")
public abstract class S4HanaConnectionProvider<T extends AbstractConnectionProvider>
        implements CachedConnectionProvider<S4HanaConnection>, Initialisable, Disposable {

    private static final Logger LOGGER = LoggerFactory.getLogger(S4HanaConnectionProvider.class);

    /**
     * Null until initialise runs. connect, disconnect and dispose dereference it directly, so they
     * depend on initialise having run first.
     */
    private T delegate;

    @Parameter
    @Placement(order = 1)
    @DisplayName("Service base URL")
    @Summary("The base URL of the SAP S/4HANA instance to access from the connector and from which all other endpoints are derived.")
    @Expression(ExpressionSupport.NOT_SUPPORTED)
    @Url
    private String baseUrl;

    @RefName
    private String configName;

    @Inject
    private HttpService httpService;

    @Inject
    @Named("_muleObjectStoreManager")
    protected ObjectStoreManager objectStoreManager;

    protected AbstractConnectionProvider.BaseConnectionProviderConfiguration defaultConfiguration;

    /**
     * Synchronized, with a null check, so the configuration is built once and shared by every
     * later caller. The fixed values are a cache entry TTL of 0 minutes, an EDM expiration of 30
     * minutes, connection and client timeouts of 30 seconds each, CSRF token retrieval on, and
     * service discovery on with a fixed catalog path, an empty service directory and no unlisted
     * services.
     */
    protected synchronized AbstractConnectionProvider.BaseConnectionProviderConfiguration getDefaultBaseConfiguration() {
        if (defaultConfiguration == null) {
            // The check keeps providerName from being called at all when debug logging is off.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Building S4Hana '{}' base configuration.", providerName());
            }

            defaultConfiguration = new AbstractConnectionProvider.BaseConnectionProviderConfiguration()
                    .withConfigName(this.configName)
                    .withHttpService(this.httpService)
                    .withBaseUrl(this.baseUrl)
                    .withCacheEntryTtl(0)
                    .withCacheEntryTtlTimeUnit(TimeUnit.MINUTES)
                    .withEdmExpirationInterval(30)
                    .withEdmExpirationIntervalTimeUnit(TimeUnit.MINUTES)
                    .withObjectStoreManager(this.objectStoreManager)
                    .withRequestConfiguration(RequestConfiguration.builder()
                            .withDefaultHeaders(Collections.emptyList())
                            .withDefaultQueryParams(Collections.emptyList())
                            .withConnectionTimeout(30)
                            .withConnectionTimeoutUnit(TimeUnit.SECONDS)
                            .withClientTimeout(30)
                            .withClientTimeoutUnit(TimeUnit.SECONDS)
                            .withRetrieveCsrfToken(true)
                            .build())
                    .withServiceDiscoveryConfiguration(ServiceDiscoveryConfiguration.builder()
                            .withDiscoveryEnabled(true)
                            .withServiceDiscoveryPath("sap/opu/odata/IWFND/CATALOGSERVICE;v=0002/ServiceCollection")
                            .withServiceDirectory("")
                            .withUnlistedServices(Collections.emptySet())
                            .build());
        }

        return defaultConfiguration;
    }

    @Override
    public void initialise() throws InitialisationException {
        // An existing delegate is kept if initialise runs again. delegate.initialise is still
        // called on every invocation.
        if (delegate == null) {
            this.delegate = createDelegate();
        }
        delegate.initialise();
    }

    @Override
    public S4HanaConnection connect() throws ConnectionException {
        // Each new connection comes straight from the delegate. Caching comes from the
        // CachedConnectionProvider contract, not from code here.
        return delegate.connect();
    }

    @Override
    public void disconnect(S4HanaConnection delegatedConnection) {
        this.delegate.disconnect(delegatedConnection);
    }

    @Override
    public ConnectionValidationResult validate(S4HanaConnection delegatedConnection) {
        // Reports success for every connection without inspecting it or contacting the server.
        return ConnectionValidationResult.success();
    }

    @Override
    public void dispose() {
        this.delegate.dispose();
    }

    /**
     * Invoked at most once per delegate, from initialise. Implementations here read
     * getDefaultBaseConfiguration, so injected fields must be set before initialise.
     */
    protected abstract T createDelegate();

    /**
     * Used only as a label in the debug log message.
     */
    protected abstract String providerName();

}
