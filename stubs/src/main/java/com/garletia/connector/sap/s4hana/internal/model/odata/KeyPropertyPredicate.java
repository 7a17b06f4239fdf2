/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * true for the entries that are key properties of the entity set's type.
 */
package com.garletia.connector.sap.s4hana.internal.model.odata;

import com.garletia.connector.sap.s4hana.internal.error.exception.S4HanaRuntimeException;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;

public class KeyPropertyPredicate implements Predicate<Map.Entry<String, Object>> {

  private final List<String> keyPropertyNames;

  public KeyPropertyPredicate(EdmEntitySet entitySet) {
    try {
      this.keyPropertyNames = entitySet.getEntityType().getKeyPropertyNames();
    } catch (EdmException e) {
      throw new S4HanaRuntimeException("Could not read the key properties of the entity set", e);
    }
  }

  @Override
  public boolean test(Map.Entry<String, Object> entry) {
    return keyPropertyNames.contains(entry.getKey());
  }
}
