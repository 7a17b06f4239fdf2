/*
 * Starts the new-or-updated polling source on sales orders and polls it by hand. The first poll
 * gives nothing, since the existing orders predate the start. An order created afterwards arrives
 * in the next poll, and a third poll gives nothing again, so each change is delivered once.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.source;

import static com.garletia.composer.connectors.sap.s4hana.internal.utils.ResultUtils.fromInputStream;
import static org.junit.Assert.assertEquals;

import com.garletia.composer.connectors.sap.s4hana.internal.S4HanaTestSupport;
import com.garletia.composer.connectors.sap.s4hana.internal.operation.S4HanaEntityOperations;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mule.runtime.extension.api.runtime.operation.Result;
import stubs.mule.runtime.MuleRuntime;

public class OnNewOrUpdatedEntityPollingSourceTest extends S4HanaTestSupport {

  @Test
  public void aChangeAfterTheStartComesOnce() throws Exception {
    MuleRuntime.Poller<InputStream, Void> poller = runtime.start(OnNewOrUpdatedEntityPollingSource.class,
        Map.of("service", SALES_ORDERS, "entityType", "A_SalesOrder"));
    assertEquals(0, poller.poll().size());
    // Waits a few milliseconds so that the created order's change time lies after the first poll.
    Thread.sleep(5);
    new S4HanaEntityOperations().createEntity(runtime.getConfig(), runtime.getConnection(), type(SALES_ORDERS, "A_SalesOrder"),
        json("{\"PurchaseOrderByCustomer\":\"PO-trigger\"}"));

    List<Result<InputStream, Void>> changes = poller.poll();
    assertEquals(1, changes.size());
    assertEquals("PO-trigger", fromInputStream(changes.get(0).getOutput()).get("PurchaseOrderByCustomer"));
    assertEquals(0, poller.poll().size());
    poller.stop();
  }
}
