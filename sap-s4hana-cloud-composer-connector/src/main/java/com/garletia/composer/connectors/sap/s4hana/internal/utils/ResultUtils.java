package com.garletia.composer.connectors.sap.s4hana.internal.utils;

import static com.garletia.composer.connectors.sap.s4hana.internal.error.ErrorCodes.UTILS_OBJ_MAPPER_READ_ERROR;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garletia.composer.connectors.sap.s4hana.internal.config.S4HanaComposerConfiguration;
import com.garletia.connector.sap.s4hana.api.ResponseAttributes;
import com.garletia.connector.sap.s4hana.internal.error.exception.ParsingException;
import com.garletia.connector.sap.s4hana.internal.error.exception.S4HanaRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Utility class to convert between a returned value of the connection operation and its parsed value.<br>
 */
public class ResultUtils {


  /**
   * Throwing here also blocks creation through reflection.
   */
  private ResultUtils() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Convert an operation result holding a map into a JSON input stream result.
   *
   * @param result the result of a operation holding a map
   * @return the map serialized as a JSON input stream result.
   */
  public static Result<InputStream, Void> toInputStreamResult(
      Result<Map<String, Object>, ResponseAttributes> result) {
    // The response attributes are dropped; only the map becomes JSON.
    return toInputStreamResult(result.getOutput());
  }

/**
   * Convert a map into a JSON input stream result
   * @param map The map to convert
   * @return The converted result
   */
public static Result<InputStream, Void> toInputStreamResult( Map<String, Object> map) {
  // The whole map is serialized into memory before the stream is built.
  return Result.<InputStream, Void>builder()
  .output(toInputStream(map)).mediaType(MediaType.APPLICATION_JSON)
  .build();
}

  /**
   * Parse the result of a operation as a map.
   *
   * @param inputStream the input stream to parse as a map
   * @return the map containing the parsed result of the operation.
   */
  public static Map<String, Object> fromInputStream(InputStream inputStream) {
    try {
      // JSON errors and I/O failures both end up as this runtime exception, since
      // JsonProcessingException is an IOException.
      return S4HanaComposerConfiguration.OBJECT_MAPPER.readValue(inputStream, new TypeReference<Map<String, Object>>() {});
    } catch (IOException e) {
      throw new S4HanaRuntimeException(UTILS_OBJ_MAPPER_READ_ERROR, e);
    }
  }

  /**
   * Turns a map into bytes and returns an InputStream for them.
   * @param map the map to convert.
   * @return an inputstream consisting of the map data.
   */
  public static InputStream toInputStream(Map<String, Object> map) {
    try {
      return new ByteArrayInputStream(S4HanaComposerConfiguration.OBJECT_MAPPER.writeValueAsBytes(map));
    } catch (JsonProcessingException e) {
      // A serialization failure becomes an unchecked ParsingException, so callers need no throws
      // clause.
      throw new ParsingException(e);
    }
  }

  public static TypedValue<InputStream> toInputStream(Map<String, Object> map, DataType dataType) {
    // The data type is attached as given and is not checked against the JSON content.
    return new TypedValue<>(toInputStream(map), dataType);
  }

}
