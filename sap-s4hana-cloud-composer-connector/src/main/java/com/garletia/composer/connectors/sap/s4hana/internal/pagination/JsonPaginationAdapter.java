/*
 * Adapts a paging provider that yields entity records as maps into one that yields each record as
 * a JSON input stream, so callers can stream JSON without handling maps. Each page request goes to
 * the wrapped provider, and every map in that page is converted to a JSON-typed value by
 * ResultUtils; total-count and close requests pass through unchanged.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.pagination;

import com.garletia.composer.connectors.sap.s4hana.internal.utils.ResultUtils;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

/**
 * Provides support for returning results as JSON by adapting the results from the delegate
 * pagingProvider
 *
 * @param <T> the type of the delegate paging provider
 */
public class JsonPaginationAdapter<T extends PagingProvider<S4HanaConnection, Map<String, Object>>>
        implements PagingProvider<S4HanaConnection, TypedValue<InputStream>> {
  /**
   * Wrapped provider that does the real querying and paging; this adapter keeps no paging state of
   * its own.
   */
  private final T delegate;

  public JsonPaginationAdapter(T delegate) {
    this.delegate = delegate;
  }

  @Override
  public List<TypedValue<InputStream>> getPage(S4HanaConnection s4HanaConnection) {
    // Converts one page at a time, so the returned list has the same size and order as the
    // delegate's page, and an empty page gives an empty list.
    return delegate.getPage(s4HanaConnection).stream()
            .map((map) -> ResultUtils.toInputStream(map, DataType.JSON_STRING)).collect(Collectors.toList());
  }

  @Override
  public Optional<Integer> getTotalResults(S4HanaConnection s4HanaConnection) {
    return delegate.getTotalResults(s4HanaConnection);
  }

  @Override
  public void close(S4HanaConnection s4HanaConnection) throws MuleException {
    // Closing is left to the delegate, which owns any resources opened while paging.
    delegate.close(s4HanaConnection);
  }
}
