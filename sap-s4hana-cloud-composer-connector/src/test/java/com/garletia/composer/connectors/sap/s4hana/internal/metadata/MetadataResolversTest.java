/*
 * Checks the metadata resolvers against the server's sales order and business partner services:
 * the key trees of services and their entity sets with readable display names, the input types for
 * create, update and key lookups, and the output types of operations and of the polling trigger.
 * The helpers flatten key trees into service or service/set ids, and object types into fields
 * keyed by local name, keeping their order.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garletia.composer.connectors.sap.s4hana.internal.S4HanaTestSupport;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.output.PollableEntityOutputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.source.parameter.group.PollableTypeParameterGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.metadata.MetadataKey;

public class MetadataResolversTest extends S4HanaTestSupport {

  @Test
  public void entityKeysHaveReadableNames() throws Exception {
    // Service ids map to names with the API_ prefix and _SRV suffix dropped, while entity set ids
    // map to their entity type names split into words.
    Map<String, String> names = names(new TypeParameterMetadataResolver().getKeys(runtime.getMetadataContext()));
    assertEquals("SALES_ORDER", names.get("API_SALES_ORDER_SRV"));
    assertEquals("BUSINESS_PARTNER", names.get("API_BUSINESS_PARTNER"));
    assertEquals("Sales Order Item", names.get("API_SALES_ORDER_SRV/A_SalesOrderItem"));
    assertEquals("Business Partner", names.get("API_BUSINESS_PARTNER/A_BusinessPartner"));
  }

  @Test
  public void onlySetsWithALastChangeTimeArePollable() throws Exception {
    // Only the sales order service and its A_SalesOrder set remain, so both sets without a last
    // change time and services left with no such set are filtered out.
    Map<String, String> names = names(new PollableTypeParameterMetadataResolver().getKeys(runtime.getMetadataContext()));
    assertEquals(Set.of("API_SALES_ORDER_SRV", "API_SALES_ORDER_SRV/A_SalesOrder"), names.keySet());
  }

  @Test
  public void inputTypesCarrySapLabelsAndRequiredFlags() throws Exception {
    // For create no field is required, not even the key SalesOrder, which fits the create test,
    // where the server assigns the order number; labels are SAP's field labels, such as Sold-To
    // Party.
    Map<String, ObjectFieldType> create = fields(new CreateEntityInputMetadataResolver()
        .getInputMetadata(runtime.getMetadataContext(), type(SALES_ORDERS, "A_SalesOrder")));
    assertEquals("Sold-To Party", label(create.get("SoldToParty")));
    assertFalse(create.values().stream().anyMatch(ObjectFieldType::isRequired));

    // The update type requires exactly the key property SalesOrder; IncotermsLocation1 and
    // IncotermsLocation2 share one SAP label, so each label gets its property name appended to
    // keep the two apart.
    Map<String, ObjectFieldType> update = fields(new StrictEntityInputMetadataResolver()
        .getInputMetadata(runtime.getMetadataContext(), type(SALES_ORDERS, "A_SalesOrder")));
    assertEquals(List.of("SalesOrder"), update.values().stream().filter(ObjectFieldType::isRequired)
        .map(f -> f.getKey().getName().getLocalPart()).collect(Collectors.toList()));
    assertEquals("Incoterms Location (IncotermsLocation1)", label(update.get("IncotermsLocation1")));
    assertEquals("Incoterms Location (IncotermsLocation2)", label(update.get("IncotermsLocation2")));

    // The key type holds only the key properties, in key order and all required, each with its own
    // label.
    Map<String, ObjectFieldType> key = fields(new EntityKeyInputMetadataResolver()
        .getInputMetadata(runtime.getMetadataContext(), type(SALES_ORDERS, "A_SalesOrderItem")));
    assertEquals(List.of("SalesOrder", "SalesOrderItem"), List.copyOf(key.keySet()));
    assertTrue(key.values().stream().allMatch(ObjectFieldType::isRequired));
    assertEquals("Sales Order Item", label(key.get("SalesOrderItem")));
  }

  @Test
  public void outputTypesHoldEveryProperty() throws Exception {
    Map<String, ObjectFieldType> output = fields(new StrictEntityOutputMetadataResolver()
        .getOutputType(runtime.getMetadataContext(), type(SALES_ORDERS, "A_SalesOrder")));
    // Twelve is the number of properties A_SalesOrder has on the server, so a missing or extra
    // field changes this count.
    assertEquals(12, output.size());
    assertEquals("Net Value", label(output.get("TotalNetAmount")));

    // The trigger uses a different parameter group class built from the same keys; its output must
    // have the same fields as the operation output, and LastChangeDateTime must be typed as a
    // date-time.
    Map<String, ObjectFieldType> trigger = fields(new PollableEntityOutputMetadataResolver().getOutputType(runtime.getMetadataContext(),
        runtime.create(PollableTypeParameterGroup.class, Map.of("service", SALES_ORDERS, "entityType", "A_SalesOrder"))));
    assertEquals(output.keySet(), trigger.keySet());
    assertTrue(trigger.get("LastChangeDateTime").getValue() instanceof DateTimeType);
  }

  /**
   * Flattens a two-level key tree: each service id maps to its display name and each child maps
   * under serviceId/setId, so nested names can be looked up by path.
   */
  private static Map<String, String> names(Set<MetadataKey> keys) {
    Map<String, String> names = new LinkedHashMap<>();
    for (MetadataKey service : keys) {
      names.put(service.getId(), service.getDisplayName());
      service.getChilds().forEach(set -> names.put(service.getId() + "/" + set.getId(), set.getDisplayName()));
    }
    return names;
  }

  /**
   * The cast makes any resolver that returns a non-object type fail the test; the LinkedHashMap
   * keeps field order for the key order assertion.
   */
  private static Map<String, ObjectFieldType> fields(MetadataType type) {
    Map<String, ObjectFieldType> fields = new LinkedHashMap<>();
    ((ObjectType) type).getFields().forEach(field -> fields.put(field.getKey().getName().getLocalPart(), field));
    return fields;
  }

  /**
   * Gives null when the field has no label annotation, so a missing label fails assertEquals
   * against the expected text.
   */
  private static String label(ObjectFieldType field) {
    return field.getKey().getAnnotation(LabelAnnotation.class).map(LabelAnnotation::getValue).orElse(null);
  }
}
