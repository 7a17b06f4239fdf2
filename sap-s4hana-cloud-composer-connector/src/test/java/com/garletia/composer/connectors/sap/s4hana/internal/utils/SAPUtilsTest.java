/*
 * Checks how SAP technical names become display names. Entity types lose the prefix up to the
 * first underscore and split into words at case changes, digits and remaining underscores, with
 * acronyms kept whole. Services lose API_ and _SRV, and are otherwise left as they are.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SAPUtilsTest {

  @Test
  public void entityTypesDropTheirPrefixAndSplitIntoWords() {
    assertEquals("Sales Order Item", SAPUtils.entityTypeToHumanReadable("A_SalesOrderItem"));
    assertEquals("SME Order SDH", SAPUtils.entityTypeToHumanReadable("YY1_SMEOrder_SDH"));
    assertEquals("Production Order Header 2", SAPUtils.entityTypeToHumanReadable("C_ProductionOrderHeader2"));
  }

  @Test
  public void servicesDropTheirPrefixAndSuffix() {
    assertEquals("SALES_ORDER", SAPUtils.serviceToHumanReadable("API_SALES_ORDER_SRV"));
    assertEquals("BUSINESS_PARTNER", SAPUtils.serviceToHumanReadable("API_BUSINESS_PARTNER"));
    assertEquals("SALESORDER", SAPUtils.serviceToHumanReadable("SALESORDER"));
  }
}
