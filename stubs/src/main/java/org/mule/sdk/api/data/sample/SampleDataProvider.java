/*
 * Stand-in for a Mule SDK API piece newer than the served Mule API 1.1.1: resolves sample data for an operation or source.
 */
package org.mule.sdk.api.data.sample;

import org.mule.sdk.api.runtime.operation.Result;

public interface SampleDataProvider<T, A> {

  String getId();

  Result<T, A> getSample() throws SampleDataException;
}
