/*
 * Stand-in for a Mule SDK API piece newer than the served Mule API 1.1.1: the failure of a sample data provider.
 */
package org.mule.sdk.api.data.sample;

public class SampleDataException extends Exception {
}
