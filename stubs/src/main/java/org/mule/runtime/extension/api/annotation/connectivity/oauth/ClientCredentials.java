/*
 * Stand-in for a Mule extensions API piece newer than the served Mule API 1.1.1: marks a connection provider that authenticates
 * with an OAuth2 client-credentials grant; the runtime obtains the token and sets the provider's ClientCredentialsState.
 */
package org.mule.runtime.extension.api.annotation.connectivity.oauth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientCredentials {

  String tokenUrl();
}
