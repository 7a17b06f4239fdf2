/*
 * Stand-in for a Mule SDK API piece newer than the served Mule API 1.1.1: names the sample data provider of an operation or source.
 */
package org.mule.sdk.api.annotation.data.sample;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.mule.sdk.api.data.sample.SampleDataProvider;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SampleData {

  Class<? extends SampleDataProvider> value();
}
