/*
 * Checks two request helpers: the If-Match header is set only when an ETag is given, and a key map
 * keeps only the key properties of an entity set, found through the connection.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garletia.composer.connectors.sap.s4hana.internal.S4HanaTestSupport;

import java.util.Map;

import org.junit.Test;

public class RequestUtilsTest extends S4HanaTestSupport {

  @Test
  public void ifMatchGoesOnlyWithAnETag() {
    assertTrue(RequestUtils.prepareHeadersWithETag(null).isEmpty());
    // The ETag goes into If-Match unchanged, with its weak prefix and quotes.
    assertEquals("W/\"3\"", RequestUtils.prepareHeadersWithETag("W/\"3\"").get("If-Match"));
  }

  @Test
  public void keyMapHoldsOnlyKeyProperties() throws Exception {
    Map<String, Object> keys = RequestUtils.toKeyMap(runtime.getConnection(), type(SALES_ORDERS, "A_SalesOrderItem"),
        Map.of("SalesOrder", "2", "SalesOrderItem", "20", "Material", "TG13"));
    assertEquals(Map.of("SalesOrder", "2", "SalesOrderItem", "20"), keys);
  }
}
