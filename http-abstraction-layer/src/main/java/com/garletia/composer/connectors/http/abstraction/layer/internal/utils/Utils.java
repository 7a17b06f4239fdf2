/*
 * Stateless static helpers: enum conversion by constant name, JSON mapper creation, expression
 * detection, and building header multimaps from key/value sources.
 */
package com.garletia.composer.connectors.http.abstraction.layer.internal.utils;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.garletia.composer.connectors.http.abstraction.layer.api.HeaderParameter;

import java.util.List;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.api.util.Pair;

public final class Utils {
  private Utils() {}

  /**
   * Matches by constant name, so F needs a constant named like value; otherwise Enum.valueOf
   * throws IllegalArgumentException.
   */
  public static <E extends Enum<E>, F extends Enum<F>> F mapEnum(E value, Class<F> enumClass) {
    return Enum.valueOf(enumClass, value.name());
  }

  /**
   * Builds a new mapper on each call, so callers never share one configured instance.
   */
  public static JsonMapper getJsonMapper() {
    return JsonMapper.builder()
        .findAndAddModules()
        .enable(MapperFeature.BLOCK_UNSAFE_POLYMORPHIC_BASE_TYPES)
        .deactivateDefaultTyping()
        .build();
  }

  /**
   * Example: "  #[vars.x] " trims to "#[vars.x]" and gives true; "#[x" gives false.
   */
  public static boolean isExpression(String value) {
    String trim = value.trim();
    return trim.startsWith("#[") && trim.endsWith("]");
  }

  /**
   * An empty iterable yields an empty map; keys are added in iteration order.
   */
  public static MultiMap<String, String> toMultiMap(Iterable<? extends HeaderParameter> iterable) {
    MultiMap<String, String> asMultiMap = new MultiMap<>();
    for(HeaderParameter pair : iterable) {
      asMultiMap.put(pair.getKey(), pair.getValue());
    }
    return asMultiMap;
  }

  public static MultiMap<String, String> pairToMultiMap(List<Pair<String, String>> iterable) {
    MultiMap<String, String> asMultiMap = new MultiMap<>();
    for(Pair<String, String> pair : iterable) {
      asMultiMap.put(pair.getFirst(), pair.getSecond());
    }
    return asMultiMap;
  }
}
