/*
 * Runs create, get, update, delete and search from S4HanaEntityOperations against the server's
 * sales order service, using the runtime's config and connection. Entities are sent and read back
 * as JSON streams, and keys are built as JSON objects that hold only SalesOrder. Each test creates
 * its own order with a distinct customer reference, so the tests do not depend on each other's
 * data.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.operation;

import static com.garletia.composer.connectors.sap.s4hana.internal.utils.ResultUtils.fromInputStream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garletia.composer.connectors.sap.s4hana.internal.S4HanaTestSupport;
import com.garletia.connector.sap.s4hana.internal.error.S4HanaErrorType;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.exception.ModuleException;

public class S4HanaEntityOperationsTest extends S4HanaTestSupport {

  private final S4HanaEntityOperations operations = new S4HanaEntityOperations();

  @Test
  public void createGivesTheEntityANewNumberAndChangeTime() throws Exception {
    // One second is taken off to allow for clock granularity; the comparison treats the returned
    // change time as UTC.
    LocalDateTime before = LocalDateTime.now(ZoneOffset.UTC).minusSeconds(1);
    Map<String, Object> created = create("PO-create");
    // The request sends no SalesOrder, so a numeric one here was assigned on creation.
    assertTrue(((String) created.get("SalesOrder")).matches("\\d+"));
    assertEquals(12.5, ((Number) created.get("TotalNetAmount")).doubleValue(), 0);
    assertTrue(LocalDateTime.parse((String) created.get("LastChangeDateTime")).isAfter(before));
  }

  @Test
  public void getReadsTheEntityByItsKey() throws Exception {
    String key = key(create("PO-get"));
    assertEquals("PO-get", get(key).get("PurchaseOrderByCustomer"));
  }

  @Test
  public void updatesPassWithTheETagThatTheComposerFetches() throws Exception {
    String number = (String) create("PO-update").get("SalesOrder");
    // Two updates in a row: the second needs the ETag of the state left by the first, so both pass
    // only if a current ETag is sent with each update.
    for (String reference : List.of("PO-changed", "PO-changed-again")) {
      operations.updateEntity(runtime.getConfig(), runtime.getConnection(), type(SALES_ORDERS, "A_SalesOrder"),
          json("{\"SalesOrder\":\"" + number + "\",\"PurchaseOrderByCustomer\":\"" + reference + "\"}"));
    }
    // SoldToParty, absent from the update body, keeps its created value, so an update changes only
    // the properties it sends.
    Map<String, Object> updated = get(key(Map.of("SalesOrder", number)));
    assertEquals("PO-changed-again", updated.get("PurchaseOrderByCustomer"));
    assertEquals("17100001", updated.get("SoldToParty"));
  }

  @Test
  public void deletedEntitiesAreNotFound() throws Exception {
    String key = key(create("PO-delete"));
    operations.deleteEntity(runtime.getConfig(), runtime.getConnection(), type(SALES_ORDERS, "A_SalesOrder"), json(key));
    // A deleted key shows up as a ModuleException typed NOT_FOUND, not as an empty result.
    ModuleException error = assertThrows(ModuleException.class, () -> get(key));
    assertEquals(S4HanaErrorType.NOT_FOUND, error.getType());
  }

  @Test
  public void searchReturnsOnlyTheMatchingRows() throws Exception {
    List<TypedValue<InputStream>> found = runtime.readAll(operations.searchEntities(runtime.getConfig(),
        type(SALES_ORDERS, "A_SalesOrderItem"), "SalesOrder eq '2' and NetAmount gt 500M"));
    assertEquals(1, found.size());
    // Each search result is a separate stream holding one entity.
    Map<String, Object> item = fromInputStream(found.get(0).getValue());
    assertEquals(List.of("2", "10"), List.of(item.get("SalesOrder"), item.get("SalesOrderItem")));
  }

  private Map<String, Object> create(String customerReference) throws Exception {
    return fromInputStream(operations.createEntity(runtime.getConfig(), runtime.getConnection(), type(SALES_ORDERS, "A_SalesOrder"),
        json("{\"SoldToParty\":\"17100001\",\"PurchaseOrderByCustomer\":\"" + customerReference + "\",\"TotalNetAmount\":12.5}"))
        .getOutput());
  }

  private Map<String, Object> get(String key) throws Exception {
    return fromInputStream(operations.getEntity(runtime.getConfig(), runtime.getConnection(), type(SALES_ORDERS, "A_SalesOrder"),
        json(key)).getOutput());
  }

  /**
   * Builds a key object with only SalesOrder, the single key property of the sales order set.
   */
  private static String key(Map<String, Object> salesOrder) {
    return "{\"SalesOrder\":\"" + salesOrder.get("SalesOrder") + "\"}";
  }
}
