package com.garletia.composer.connectors.sap.s4hana.internal.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * When returning metadata information you need to return keys in the form of strings that are easy for a human to understand. To
 * convert the SAP entity names to something more human friendly you need to pass them through this utility.
 */
public class SAPUtils {

  // optional upper-case prefix ending in underscores, the name, optional three-letter upper-case suffix
  private static final Pattern prefix_suffix_trim = Pattern.compile("^([A-Z0-9]*_+)?(.*?)(_[A-Z]{3})?$");

  public static String entityTypeToHumanReadable(String sapEntity) {
    String name = sapEntity.replaceAll("__*", "_");
    // Drops a leading upper-case or digit prefix and its underscore. The last split element is the
    // rest, or the whole name when there is no prefix. Example: "A_SalesOrderType" becomes "Sales
    // Order Type".
    String[] split = name.split("^([A-Z0-9]+)__*", 2);
    name = split[split.length - 1];
    // get rid of all remaining _'s
    name = name.replace("_", "");
    return String
        .join(" ",
              name.split("(?<=[A-Z])(?=[A-Z][a-z])|(?<=[^A-Z])(?=[A-Z])|(?<=[A-Za-z])(?=[^A-Za-z])"));
  }

  public static String serviceToHumanReadable(String sapService) {
    // Example: "API_SALES_ORDER_SRV" gives "SALES_ORDER". The lazy middle group leaves the
    // three-letter suffix to the optional last group.
    Matcher matcher = prefix_suffix_trim.matcher(sapService);
    if(matcher.find()) {
      return matcher.group(2);
    }
    return sapService;
  }

}
