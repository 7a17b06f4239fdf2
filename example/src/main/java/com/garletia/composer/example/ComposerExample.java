/*
 * Maps each command word to a connector piece: metadata resolvers for key lists and field lists,
 * S4HanaEntityOperations for create, update, get, delete and search, the two sample data
 * providers, and a polling source that is kept between lines for listen and poll. Every piece is
 * built or called through the one MuleRuntime, which injects parameters, the configuration and the
 * connection, so all commands of a session share one configuration and one connection. Results
 * pass through OBJECT_MAPPER, so metadata becomes plain maps and payload streams become JSON trees
 * before printing. A poll needs an earlier listen, and each new listen stops the poller before it.
 */
package com.garletia.composer.example;

import static com.garletia.composer.connectors.sap.s4hana.internal.config.S4HanaComposerConfiguration.OBJECT_MAPPER;

import com.garletia.composer.connectors.sap.s4hana.internal.config.S4HanaComposerConfiguration;
import com.garletia.composer.connectors.sap.s4hana.internal.extension.S4HanaComposerExtension;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.CreateEntityInputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.EntityKeyInputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.PollableTypeParameterMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.StrictEntityInputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.StrictEntityOutputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.TypeParameterMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.output.PollableEntityOutputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.operation.S4HanaEntityOperations;
import com.garletia.composer.connectors.sap.s4hana.internal.operation.parameter.S4HanaTypeParameterGroup;
import com.garletia.composer.connectors.sap.s4hana.internal.sampledata.EntitySampleDataProvider;
import com.garletia.composer.connectors.sap.s4hana.internal.sampledata.PaginatedEntitySampleDataProvider;
import com.garletia.composer.connectors.sap.s4hana.internal.source.OnNewOrUpdatedEntityPollingSource;
import com.garletia.composer.connectors.sap.s4hana.internal.source.parameter.group.PollableTypeParameterGroup;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.metadata.api.annotation.LabelAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import stubs.mule.runtime.MuleRuntime;

/**
 * The start: does the Mule runtime's part through the runtime stand-in. Its arguments are the connection settings,
 * {@code <base URL> <user> <password>} for Basic authentication or {@code <base URL> <client id> <client secret> <token URL>}
 * for OAuth2 client credentials; then it reads one command a line and prints each result as JSON.
 */
public class ComposerExample {

  /**
   * Holds the configuration and the lazily made connection that every command reuses; main closes
   * it when input ends.
   */
  private final MuleRuntime runtime;
  /**
   * One instance serves every entity command; configuration and connection are passed to it on
   * each call.
   */
  private final S4HanaEntityOperations operations = new S4HanaEntityOperations();
  /**
   * Null until the first listen command; each listen replaces it, and poll fails while it is null.
   */
  private MuleRuntime.Poller<InputStream, Void> poller;

  public ComposerExample(MuleRuntime runtime) {
    this.runtime = runtime;
  }

  public static void main(String[] args) throws Exception {
    Map<String, Object> parameters = new HashMap<>();
    // Three arguments select Basic authentication and four select OAuth2 client credentials; the
    // same count picks the provider alias passed to the runtime below.
    if (args.length == 3) {
      parameters.put("username", args[1]);
      parameters.put("password", args[2]);
    } else if (args.length == 4) {
      parameters.put("clientId", args[1]);
      parameters.put("clientSecret", args[2]);
      parameters.put("tokenUrl", args[3]);
    } else {
      System.err.println("usage: <base URL> <user> <password> | <base URL> <client id> <client secret> <token URL>");
      // Exits before args[0] is read, so an empty or wrong-sized argument list never reaches the
      // baseUrl lookup.
      System.exit(2);
    }
    parameters.put("baseUrl", args[0]);
    // Try-with-resources closes the runtime at end of input, which disconnects the connection and
    // disposes the provider and configuration.
    try (MuleRuntime runtime = new MuleRuntime(S4HanaComposerExtension.class,
        args.length == 3 ? "basic-authentication" : "oauth2-client-credentials-authentication", parameters)) {
      ComposerExample example = new ComposerExample(runtime);
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      // Reads until end of input, where readLine gives null; blank lines are skipped and each
      // command is trimmed before it runs.
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        if (!line.isBlank()) {
          System.out.println(example.run(line.trim()));
        }
      }
    }
  }

  /**
   * Runs one command line and returns its result as JSON, or its error's type and message.
   */
  public String run(String line) {
    try {
      // The limit of 4 splits only the first three words, so the fourth keeps its spaces: for
      // "create API_SALES_ORDER_SRV A_SalesOrder {"a": 1}" words[3] is the whole JSON body.
      return OBJECT_MAPPER.writeValueAsString(execute(line.split("\\s+", 4)));
    } catch (Exception e) {
      // Any failure, including an ArrayIndexOutOfBoundsException from a command with too few
      // words, becomes one error line, so the read loop in main keeps going.
      return "error " + errorType(e) + ": " + e.getMessage();
    }
  }

  private Object execute(String[] words) throws Exception {
    // Asked anew for every command; the runtime builds a fresh MetadataContext on each call but
    // hands back the same configuration object.
    MetadataContext context = runtime.getMetadataContext();
    S4HanaComposerConfiguration config = runtime.getConfig();
    switch (words[0]) {
      case "keys":
        return keys(new TypeParameterMetadataResolver().getKeys(context));
      case "pollable-keys":
        return keys(new PollableTypeParameterMetadataResolver().getKeys(context));
      case "input":
        // The input command takes a mode, a service and an entity type, as in "input create
        // API_SALES_ORDER_SRV A_SalesOrder"; the type group is built before the mode is checked,
        // so an unknown mode still creates it first.
        S4HanaTypeParameterGroup type = type(words[2], words[3]);
        switch (words[1]) {
          case "create":
            return fields(new CreateEntityInputMetadataResolver().getInputMetadata(context, type));
          case "update":
            return fields(new StrictEntityInputMetadataResolver().getInputMetadata(context, type));
          case "key":
            return fields(new EntityKeyInputMetadataResolver().getInputMetadata(context, type));
          default:
            throw new IllegalArgumentException("input takes create, update or key");
        }
      case "output":
        return fields(new StrictEntityOutputMetadataResolver().getOutputType(context, type(words[1], words[2])));
      case "trigger-output":
        // The trigger's output resolver needs the polling source's own parameter group, which
        // runtime.create fills from the same service and entityType keys.
        return fields(new PollableEntityOutputMetadataResolver().getOutputType(context,
            runtime.create(PollableTypeParameterGroup.class, parameters(words[1], words[2]))));
      case "create":
        // Create, get and delete take the JSON body or key as the fourth word and pass it to the
        // operation as a UTF-8 stream.
        return json(operations.createEntity(config, runtime.getConnection(), type(words[1], words[2]), stream(words[3])).getOutput());
      case "update":
        operations.updateEntity(config, runtime.getConnection(), type(words[1], words[2]), stream(words[3]));
        return "updated";
      case "get":
        return json(operations.getEntity(config, runtime.getConnection(), type(words[1], words[2]), stream(words[3])).getOutput());
      case "delete":
        operations.deleteEntity(config, runtime.getConnection(), type(words[1], words[2]), stream(words[3]));
        return "deleted";
      case "search":
        List<Object> found = new ArrayList<>();
        // The filter word is optional and null is passed when it is missing; readAll fetches every
        // page over the shared connection before anything is printed.
        for (TypedValue<InputStream> value : runtime.readAll(operations.searchEntities(config, type(words[1], words[2]),
            words.length > 3 ? words[3] : null))) {
          found.add(json(value.getValue()));
        }
        return found;
      case "sample":
        return json(runtime.create(EntitySampleDataProvider.class, parameters(words[1], words[2])).getSample().getOutput());
      case "samples":
        List<Object> samples = new ArrayList<>();
        for (TypedValue<InputStream> value : runtime.create(PaginatedEntitySampleDataProvider.class, parameters(words[1], words[2]))
            .getSample().getOutput()) {
          samples.add(json(value.getValue()));
        }
        return samples;
      case "listen":
        // The old source is stopped before it is replaced, so only one polling source stays
        // started.
        if (poller != null) {
          poller.stop();
        }
        poller = runtime.start(OnNewOrUpdatedEntityPollingSource.class, parameters(words[1], words[2]));
        return "listening to " + words[1] + " " + words[2];
      case "poll":
        if (poller == null) {
          throw new IllegalStateException("listen to an entity set first");
        }
        List<Object> changed = new ArrayList<>();
        // Only items that the poller's watermark accepts come back, so a second poll with no
        // changes in between gives an empty list.
        for (Result<InputStream, Void> result : poller.poll()) {
          changed.add(json(result.getOutput()));
        }
        return changed;
      default:
        throw new IllegalArgumentException("unknown command " + words[0]);
    }
  }

  private S4HanaTypeParameterGroup type(String service, String entityType) throws Exception {
    // The runtime sets the group's annotated fields from the "service" and "entityType" keys of
    // the map.
    return runtime.create(S4HanaTypeParameterGroup.class, parameters(service, entityType));
  }

  private static Map<String, String> parameters(String service, String entityType) {
    return Map.of("service", service, "entityType", entityType);
  }

  private static InputStream stream(String json) {
    return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
  }

  private static Object json(InputStream stream) throws Exception {
    // Returns a JSON tree rather than a string, so the final writeValueAsString embeds the payload
    // as JSON instead of a quoted text.
    return OBJECT_MAPPER.readTree(stream);
  }

  private static List<Map<String, Object>> keys(Set<MetadataKey> keys) {
    List<Map<String, Object>> result = new ArrayList<>();
    // Sorting by id makes the output order stable whatever order the Set has; children are
    // converted recursively, and the children entry is left out when a key has none.
    keys.stream().sorted(Comparator.comparing(MetadataKey::getId)).forEach(key -> {
      Map<String, Object> entry = new LinkedHashMap<>();
      entry.put("id", key.getId());
      entry.put("name", key.getDisplayName());
      if (!key.getChilds().isEmpty()) {
        entry.put("children", keys(key.getChilds()));
      }
      result.add(entry);
    });
    return result;
  }

  private static Map<String, Object> fields(MetadataType type) {
    Map<String, Object> fields = new LinkedHashMap<>();
    // The cast fails with ClassCastException for a non-object type, and run then reports that as
    // an error line.
    for (ObjectFieldType field : ((ObjectType) type).getFields()) {
      Map<String, Object> description = new LinkedHashMap<>();
      description.put("label", field.getKey().getAnnotation(LabelAnnotation.class).map(LabelAnnotation::getValue).orElse(null));
      // The type name comes from the metadata class name with "Default" and "Type" removed, so a
      // class named DefaultStringType is shown as String.
      description.put("type", field.getValue().getClass().getSimpleName().replace("Default", "").replace("Type", ""));
      description.put("required", field.isRequired());
      // Fields are keyed by the local part of their name, and the LinkedHashMap keeps the
      // resolver's field order.
      fields.put(field.getKey().getName().getLocalPart(), description);
    }
    return fields;
  }

  private static String errorType(Throwable error) {
    // Walks the cause chain from the outermost exception inward; whichever ModuleException or
    // ConnectionException comes first decides the type, and if neither is found the outermost
    // class name is used.
    for (Throwable e = error; e != null; e = e.getCause()) {
      if (e instanceof ModuleException) {
        return ((ModuleException) e).getType().getType();
      } else if (e instanceof ConnectionException) {
        return "CONNECTIVITY";
      }
    }
    return error.getClass().getSimpleName();
  }
}
