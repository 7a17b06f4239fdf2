/*
 * Declares the Mule extension configuration that ties the entity operations, the new-or-updated
 * polling source and the basic-auth and OAuth2 connection providers together. It builds one fixed
 * S4HanaConfig the first time it is needed and reuses it afterwards. initialise sets that config
 * up and then fills the default HTTP request parameters. dispose tears the config down again.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.garletia.composer.connectors.sap.s4hana.internal.connection.provider.S4HanaBasicAuthConnectionProvider;
import com.garletia.composer.connectors.sap.s4hana.internal.connection.provider.S4HanaOAuth2ConnectionProvider;
import com.garletia.composer.connectors.sap.s4hana.internal.operation.S4HanaEntityOperations;
import com.garletia.composer.connectors.sap.s4hana.internal.source.OnNewOrUpdatedEntityPollingSource;
import com.garletia.connector.sap.s4hana.internal.config.S4HanaConfig;
import com.garletia.connector.sap.s4hana.internal.operation.group.HttpRequestParameters;

import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.util.DataUnit;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.param.DefaultEncoding;
import org.mule.runtime.extension.api.annotation.param.RefName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Operations(S4HanaEntityOperations.class)
@Sources(OnNewOrUpdatedEntityPollingSource.class)
@ConnectionProviders({S4HanaBasicAuthConnectionProvider.class, S4HanaOAuth2ConnectionProvider.class})
public class S4HanaComposerConfiguration implements Initialisable, Disposable {
    private static final Logger LOGGER = LoggerFactory.getLogger(S4HanaComposerConfiguration.class);

    // Shared by every instance. It skips JSON properties that have no matching field, writes dates
    // as ISO text instead of numeric timestamps, and can handle java.time values through the
    // registered module.
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .registerModule(new JavaTimeModule());

    @DefaultEncoding
    private String defaultEncoding;

    @RefName
    private String configName;

    // Stays null until the first getSpecialist call, which builds it; every later call returns the
    // same object.
    private S4HanaConfig specialistConfig;

    // Stays null until initialise runs, so defaultRequestParameters returns null before then.
    private HttpRequestParameters defaultHttpRequestParameters;

    public S4HanaConfig getSpecialist() {
        if (specialistConfig == null) {
            // Most settings here are fixed rather than user-set: UTC time zone, a 512 KB batch
            // buffer and a 30-second response timeout. The injected default encoding fills both
            // encoding slots.
            specialistConfig = S4HanaConfig.builder()
                    .withDefaultEncoding(defaultEncoding)
                    .withConfigName(configName)
                    .withEncoding(defaultEncoding)
                    .withTimeZone("UTC")
                    .withBatchBufferSize(512)
                    .withBufferUnit(DataUnit.KB)
                    .withResponseTimeout(30)
                    .withResponseTimeoutUnit(TimeUnit.SECONDS)
                    .build();
        }
        return specialistConfig;
    }

    // Null headers are replaced by an empty multimap, so callers may pass null. Query parameters
    // are always empty, and the timeout is fixed at 30 seconds to match the specialist config.
    public HttpRequestParameters getHttpRequestParameters(MultiMap<String, String> headers) {
        return HttpRequestParameters.builder()
                .withCustomHeaders(headers != null ? headers : MultiMap.emptyMultiMap())
                .withCustomQueryParams(MultiMap.emptyMultiMap())
                .withResponseTimeout(30)
                .withResponseTimeoutUnit(TimeUnit.SECONDS)
                .build();
    }

    public HttpRequestParameters defaultRequestParameters() {
        return defaultHttpRequestParameters;
    }

    @Override
    public void dispose() {
        LOGGER.debug("Disposing of Composer config");
        // Goes through getSpecialist, so if initialise never ran, the config is built here only to
        // be disposed.
        this.getSpecialist().dispose();
    }

    @Override
    public void initialise() throws InitialisationException {
        LOGGER.debug("Initializing Composer config");
        // The specialist config is initialised before the default request parameters are built.
        // Both happen on every initialise call.
        this.getSpecialist().initialise();
        defaultHttpRequestParameters = getHttpRequestParameters(MultiMap.emptyMultiMap());
    }
}
