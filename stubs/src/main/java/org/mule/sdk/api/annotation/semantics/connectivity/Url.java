/*
 * Stand-in for a Mule SDK API piece newer than the served Mule API 1.1.1: marks a parameter that holds a URL.
 */
package org.mule.sdk.api.annotation.semantics.connectivity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Url {
}
