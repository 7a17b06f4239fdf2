/*
 * Stand-in for a Mule SDK API piece newer than the served Mule API 1.1.1: marks a connection provider that authenticates with Basic authentication.
 */
package org.mule.sdk.api.annotation.semantics.connectivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BasicAuth {
}
