/*
 * Converts between the connector's map-shaped payloads and raw JSON byte streams through the
 * shared OBJECT_MAPPER, and wraps any Jackson failure in an unchecked MuleRuntimeException so
 * callers handle no checked exceptions.
 */
package com.garletia.composer.connectors.sap.s4hana.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garletia.composer.connectors.sap.s4hana.internal.config.S4HanaComposerConfiguration;
import com.garletia.connector.sap.s4hana.api.ResponseAttributes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.extension.api.runtime.operation.Result;

public class ResultUtils {

  /**
   * Serializes the whole output map into memory as JSON bytes; the response attributes are
   * dropped, so the returned Result carries no attributes.
   */
  public static Result<InputStream, Void> toInputStreamResult(S4HanaComposerConfiguration configuration, Result<Map<String, Object>, ResponseAttributes> result) {
    try {
      return Result.<InputStream, Void>builder()
          .output(new ByteArrayInputStream(S4HanaComposerConfiguration.OBJECT_MAPPER.writeValueAsBytes(result.getOutput())))
          .build();
    } catch (JsonProcessingException e) {
      throw new MuleRuntimeException(e);
    }
  }

  public static Map<String, Object> fromInputStream(S4HanaComposerConfiguration configuration, InputStream stream) {
    try {
      // The anonymous TypeReference keeps the generic Map<String, Object> target type available to
      // Jackson at runtime.
      return S4HanaComposerConfiguration.OBJECT_MAPPER.readValue(stream, new TypeReference<Map<String, Object>>() {
      });
    } catch (IOException e) {
      throw new MuleRuntimeException(e);
    }
  }

}
