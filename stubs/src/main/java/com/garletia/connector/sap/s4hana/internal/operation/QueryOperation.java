/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * queries an entity set a page at a time through $top and $skip, stopping at top when it is set; an empty page ends it.
 */
package com.garletia.connector.sap.s4hana.internal.operation;

import com.garletia.connector.sap.s4hana.internal.config.S4HanaConfig;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.error.S4HanaErrorType;
import com.garletia.connector.sap.s4hana.internal.operation.group.HttpRequestParameters;
import com.garletia.connector.sap.s4hana.internal.operation.group.QueryParameterGroup;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

public class QueryOperation {

  public PagingProvider<S4HanaConnection, Map<String, Object>> query(S4HanaConfig config, QueryParameterGroup queryParameters,
                                                                     HttpRequestParameters requestParameters) {
    return new PagingProvider<S4HanaConnection, Map<String, Object>>() {

      private int fetched = 0;
      private boolean done = false;

      @Override
      public List<Map<String, Object>> getPage(S4HanaConnection connection) {
        Integer top = queryParameters.getTop();
        int size = top == null ? queryParameters.getPageSize() : Math.min(queryParameters.getPageSize(), top - fetched);
        if (done || size <= 0) {
          return Collections.emptyList();
        }
        Map<String, String> query = options();
        query.put("$top", String.valueOf(size));
        query.put("$skip", String.valueOf(fetched));
        putIfPresent(query, "$orderby", queryParameters.getOrderBy());
        putIfPresent(query, "$select", queryParameters.getSelect());
        putIfPresent(query, "$expand", queryParameters.getExpand());
        try {
          EdmEntitySet set = ODataEntities.entitySet(connection, queryParameters.getService(), queryParameters.getType());
          List<Map<String, Object>> page = ODataEntities.readFeed(set,
              connection.send("GET", queryParameters.getService(), queryParameters.getType(), query, null, requestParameters).body(), config.getZoneId());
          fetched += page.size();
          done = page.size() < size;
          return page;
        } catch (ConnectionException e) {
          throw new ModuleException(e.getMessage(), S4HanaErrorType.CONNECTIVITY, e);
        }
      }

      @Override
      public Optional<Integer> getTotalResults(S4HanaConnection connection) {
        try {
          byte[] count = connection.send("GET", queryParameters.getService(), queryParameters.getType() + "/$count", options(), null,
              requestParameters).body();
          return Optional.of(Integer.parseInt(new String(count, StandardCharsets.UTF_8).trim()));
        } catch (ConnectionException e) {
          throw new ModuleException(e.getMessage(), S4HanaErrorType.CONNECTIVITY, e);
        }
      }

      @Override
      public void close(S4HanaConnection connection) {
        done = true;
      }

      private Map<String, String> options() {
        Map<String, String> query = new HashMap<>();
        putIfPresent(query, "$filter", queryParameters.getFilter());
        return query;
      }
    };
  }

  private static void putIfPresent(Map<String, String> query, String option, String value) {
    if (value != null && !value.isEmpty()) {
      query.put(option, value);
    }
  }
}
