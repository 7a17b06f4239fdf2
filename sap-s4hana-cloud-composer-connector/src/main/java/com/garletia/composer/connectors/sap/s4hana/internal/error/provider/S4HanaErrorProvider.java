/*
 * Tells the Mule extension framework that every S4HanaErrorType value is an error type that
 * components using this provider may raise.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.error.provider;

import com.garletia.connector.sap.s4hana.internal.error.S4HanaErrorType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public class S4HanaErrorProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorTypeDefinition> getErrorTypes() {
        // Each call builds a new, modifiable set.
        return new HashSet<>(Arrays.asList(S4HanaErrorType.values()));
    }

}
