/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * entity values typed by the EDM both ways. OData dates become local date-times in the config's time zone, JSON input
 * values are turned into their property's type, and entities are written as OData V2 JSON and read with Olingo.
 */
package com.garletia.connector.sap.s4hana.internal.operation;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garletia.connector.sap.s4hana.api.ResponseAttributes;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.error.S4HanaErrorType;
import com.garletia.connector.sap.s4hana.internal.error.exception.ParsingException;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.ep.entry.ODataEntry;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;

final class ODataEntities {

  private static final String JSON = "application/json";
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private ODataEntities() {}

  static EdmEntitySet entitySet(S4HanaConnection connection, String service, String entityType) throws ConnectionException {
    return connection.getMetadataService().getEdmEntitySet(service, entityType, MultiMap.emptyMultiMap(), MultiMap.emptyMultiMap());
  }

  /** The entity's resource path, such as {@code A_SalesOrderItem(SalesOrder='1',SalesOrderItem='10')}. */
  static String keyPath(EdmEntitySet set, Map<String, Object> key, ZoneId zone) {
    try {
      List<String> parts = new ArrayList<>();
      for (EdmProperty property : set.getEntityType().getKeyProperties()) {
        Object value = key.get(property.getName());
        if (value == null) {
          throw new ModuleException("Key property " + property.getName() + " is missing", S4HanaErrorType.BAD_REQUEST);
        }
        String literal = ((EdmSimpleType) property.getType()).valueToString(toEdm(property, value, zone), EdmLiteralKind.URI, property.getFacets());
        parts.add(property.getName() + "=" + literal);
      }
      return set.getName() + "(" + (parts.size() == 1 ? parts.get(0).split("=", 2)[1] : String.join(",", parts)) + ")";
    } catch (EdmException | DateTimeParseException e) {
      throw new ModuleException("Invalid key " + key + ": " + e.getMessage(), S4HanaErrorType.BAD_REQUEST, e);
    }
  }

  /** The entity's properties as an OData V2 JSON body; values that are not properties of the type are left out. */
  static byte[] write(EdmEntitySet set, Map<String, Object> entity, ZoneId zone) {
    try {
      Map<String, Object> json = new LinkedHashMap<>();
      for (Map.Entry<String, Object> entry : entity.entrySet()) {
        if (!set.getEntityType().getPropertyNames().contains(entry.getKey())) {
          continue;
        }
        EdmProperty property = (EdmProperty) set.getEntityType().getProperty(entry.getKey());
        EdmSimpleType type = (EdmSimpleType) property.getType();
        Object value = toEdm(property, entry.getValue(), zone);
        String text = value == null ? null : type.valueToString(value, EdmLiteralKind.JSON, property.getFacets());
        switch (type.getName()) {
          case "Boolean":
            json.put(entry.getKey(), text == null ? null : Boolean.valueOf(text));
            break;
          case "Byte":
          case "SByte":
          case "Int16":
          case "Int32":
            json.put(entry.getKey(), text == null ? null : Long.valueOf(text));
            break;
          default:
            json.put(entry.getKey(), text);
        }
      }
      return MAPPER.writeValueAsBytes(json);
    } catch (EdmException | DateTimeParseException e) {
      throw new ModuleException("Invalid entity: " + e.getMessage(), S4HanaErrorType.BAD_REQUEST, e);
    } catch (JsonProcessingException e) {
      throw new ParsingException(e);
    }
  }

  static Map<String, Object> readEntry(EdmEntitySet set, byte[] body, ZoneId zone) {
    try {
      return fromEdm(EntityProvider.readEntry(JSON, set, new ByteArrayInputStream(body), EntityProviderReadProperties.init().build())
          .getProperties(), zone);
    } catch (EntityProviderException e) {
      throw new ParsingException(e);
    }
  }

  static List<Map<String, Object>> readFeed(EdmEntitySet set, byte[] body, ZoneId zone) {
    try {
      List<Map<String, Object>> entities = new ArrayList<>();
      for (ODataEntry entry : EntityProvider.readFeed(JSON, set, new ByteArrayInputStream(body), EntityProviderReadProperties.init().build())
          .getEntries()) {
        entities.add(fromEdm(entry.getProperties(), zone));
      }
      return entities;
    } catch (EntityProviderException e) {
      throw new ParsingException(e);
    }
  }

  static <T> Result<T, ResponseAttributes> result(T output, HttpResponse<byte[]> response) {
    MultiMap<String, String> headers = new MultiMap<>();
    response.headers().map().forEach((name, values) -> headers.put(name.toLowerCase(), values));
    return Result.<T, ResponseAttributes>builder()
        .output(output)
        .attributes(new ResponseAttributes(response.statusCode(), headers))
        .build();
  }

  private static Map<String, Object> fromEdm(Map<String, Object> properties, ZoneId zone) {
    Map<String, Object> entity = new LinkedHashMap<>();
    properties.forEach((name, value) -> entity.put(name, value instanceof Calendar
        ? LocalDateTime.ofInstant(((Calendar) value).toInstant(), zone) : value));
    return entity;
  }

  private static Object toEdm(EdmProperty property, Object value, ZoneId zone) throws EdmException {
    if (value == null) {
      return null;
    }
    EdmSimpleType type = (EdmSimpleType) property.getType();
    if (type.getName().startsWith("DateTime")) {
      if (value instanceof LocalDateTime) {
        return GregorianCalendar.from(((LocalDateTime) value).atZone(zone));
      }
      TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(value.toString(), ZonedDateTime::from, LocalDateTime::from);
      return GregorianCalendar.from(parsed instanceof ZonedDateTime ? (ZonedDateTime) parsed : ((LocalDateTime) parsed).atZone(zone));
    }
    return type.valueOfString(value.toString(), EdmLiteralKind.DEFAULT, property.getFacets(), type.getDefaultType());
  }
}
