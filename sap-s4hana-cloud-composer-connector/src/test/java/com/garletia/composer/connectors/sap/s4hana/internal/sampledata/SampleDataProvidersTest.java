/*
 * Checks that the sample data providers, built through the runtime from service and entity set
 * parameters, read rows from the server: one entity from the single-entity provider and a page of
 * entity streams from the paginated one.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.sampledata;

import static com.garletia.composer.connectors.sap.s4hana.internal.utils.ResultUtils.fromInputStream;
import static org.junit.Assert.assertEquals;

import com.garletia.composer.connectors.sap.s4hana.internal.S4HanaTestSupport;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mule.runtime.api.metadata.TypedValue;

public class SampleDataProvidersTest extends S4HanaTestSupport {

  private static final Map<String, String> PARTNERS = Map.of("service", "API_BUSINESS_PARTNER", "entityType", "A_BusinessPartner");

  @Test
  public void sampleIsOneEntity() throws Exception {
    Map<String, Object> sample = fromInputStream(runtime.create(EntitySampleDataProvider.class, PARTNERS).getSample().getOutput());
    assertEquals("17100001", sample.get("BusinessPartner"));
  }

  @Test
  public void paginatedSampleIsAPageOfTwo() throws Exception {
    List<TypedValue<InputStream>> samples = runtime.create(PaginatedEntitySampleDataProvider.class, Map.of("service", SALES_ORDERS,
        "entityType", "A_SalesOrderItem")).getSample().getOutput();
    // The page holds two items, and the second must have material TG12, so the order of the rows
    // is checked as well.
    assertEquals(2, samples.size());
    assertEquals("TG12", fromInputStream(samples.get(1).getValue()).get("Material"));
  }
}
