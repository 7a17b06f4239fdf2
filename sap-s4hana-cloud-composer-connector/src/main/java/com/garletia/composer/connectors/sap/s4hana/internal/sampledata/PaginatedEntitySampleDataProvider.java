/*
 * Supplies sample output for operations that return a list, by querying the configured service and
 * entity type for a page of up to two records. The query runs through the specialist query
 * operation and is wrapped in JsonPaginationAdapter, so each record becomes a separate JSON-typed
 * stream. The first page is returned as the sample list, and it may be empty.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.sampledata;

import com.garletia.composer.connectors.sap.s4hana.internal.config.S4HanaComposerConfiguration;
import com.garletia.composer.connectors.sap.s4hana.internal.operation.SpecialistOperations;
import com.garletia.composer.connectors.sap.s4hana.internal.pagination.JsonPaginationAdapter;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.operation.group.QueryParameterGroup;

import java.io.InputStream;
import java.util.List;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.sdk.api.data.sample.SampleDataProvider;
import org.mule.sdk.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

public class PaginatedEntitySampleDataProvider implements SampleDataProvider<List<TypedValue<InputStream>>, Void> {

  @Config
  private S4HanaComposerConfiguration configuration;

  @Connection
  private S4HanaConnection connection;

  @Parameter
  private String service;

  @Parameter
  private String entityType;

  @Override
  public String getId() {
    // The simple class name is the identifier; renaming the class changes it.
    return this.getClass().getSimpleName();
  }

  @Override
  public Result<List<TypedValue<InputStream>>, Void> getSample() throws SampleDataException {
    // A page size of 2 makes the sample show more than one element where data exists, while
    // keeping the request small. The empty expand, select, order-by and filter values leave the
    // query unrestricted.
    PagingProvider<S4HanaConnection, TypedValue<InputStream>> pageProvider =
            new JsonPaginationAdapter<>(
                    SpecialistOperations.queryOperation.query(
                            configuration.getSpecialist(),
                            QueryParameterGroup.builder()
                                    .withService(service)
                                    .withEntityType(entityType)
                                    .withExpand("")
                                    .withSelect("")
                                    .withOrderBy("")
                                    .withFilter("")
                                    .withPageSize(2)
                                    .build(),
                            configuration.defaultRequestParameters())
            );
    // Only one page is fetched and the provider is not closed here, so the sample holds at most
    // the two records requested above.
    List<TypedValue<InputStream>> pageResults = pageProvider.getPage(connection);
    // No media type is set on the result, because each element already carries the JSON data type
    // applied by the adapter.
    return Result.<List<TypedValue<InputStream>>, Void>builder()
            .output(pageResults)
            .build();
  }
}
