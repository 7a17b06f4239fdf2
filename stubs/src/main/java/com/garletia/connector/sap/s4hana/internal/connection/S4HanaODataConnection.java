/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * discovers the services through the catalog when it connects, keeps each service's $metadata for the EDM expiration
 * interval, fetches a CSRF token before each modifying request and turns error statuses into Mule errors.
 */
package com.garletia.connector.sap.s4hana.internal.connection;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garletia.connector.sap.s4hana.internal.connection.provider.AbstractConnectionProvider.BaseConnectionProviderConfiguration;
import com.garletia.connector.sap.s4hana.internal.error.S4HanaErrorType;
import com.garletia.connector.sap.s4hana.internal.operation.group.HttpRequestParameters;
import com.garletia.connector.sap.s4hana.internal.service.odata.MetadataODataService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.olingo.odata2.api.edm.Edm;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.exception.ModuleException;

public class S4HanaODataConnection implements S4HanaConnection {

  private final HttpClient client;
  private final BaseConnectionProviderConfiguration configuration;
  private final Supplier<String> authorization;
  private final Map<String, String> serviceRoots = new LinkedHashMap<>();
  private final Map<String, CachedEdm> edms = new ConcurrentHashMap<>();

  private static final class CachedEdm {
    final Edm edm;
    final long expiresAt;

    CachedEdm(Edm edm, Duration lifetime) {
      this.edm = edm;
      this.expiresAt = System.nanoTime() + lifetime.toNanos();
    }
  }

  public S4HanaODataConnection(HttpClient client, BaseConnectionProviderConfiguration configuration, Supplier<String> authorization)
      throws ConnectionException {
    this.client = client;
    this.configuration = configuration;
    this.authorization = authorization;
    String baseUrl = configuration.getBaseUrl();
    if (configuration.getServiceDiscoveryConfiguration().isDiscoveryEnabled()) {
      HttpResponse<byte[]> catalog = send("GET", baseUrl + "/" + configuration.getServiceDiscoveryConfiguration().getServiceDiscoveryPath(),
          Map.of(), null, MultiMap.emptyMultiMap(), configuration.getRequestConfiguration().getClientTimeout());
      try {
        for (JsonNode entry : new ObjectMapper().readTree(catalog.body()).path("d").path("results")) {
          serviceRoots.put(entry.path("TechnicalServiceName").asText(), baseUrl + URI.create(entry.path("ServiceUrl").asText()).getPath());
        }
      } catch (IOException | IllegalArgumentException e) {
        throw new ConnectionException("The service catalog could not be read", e);
      }
    }
    for (String service : configuration.getServiceDiscoveryConfiguration().getUnlistedServices()) {
      serviceRoots.putIfAbsent(service, baseUrl + "/" + configuration.getServiceDiscoveryConfiguration().getServiceDirectory() + service);
    }
  }

  @Override
  public MetadataODataService getMetadataService() {
    return new MetadataODataService(this);
  }

  public Stream<String> getServiceNames() {
    return serviceRoots.keySet().stream();
  }

  public List<String> getEntitySets(String service) throws ConnectionException {
    try {
      List<String> names = new ArrayList<>();
      for (EdmEntitySet set : getEdm(service).getEntitySets()) {
        names.add(set.getName());
      }
      return names;
    } catch (MetadataResolvingException | EdmException e) {
      throw new ConnectionException("The entity sets of " + service + " could not be read", e);
    }
  }

  /**
   * @return the service's EDM, read with Olingo and kept for the EDM expiration interval
   */
  public Edm getEdm(String service) throws ConnectionException, MetadataResolvingException {
    CachedEdm cached = edms.get(service);
    if (cached == null || cached.expiresAt - System.nanoTime() < 0) {
      HttpResponse<byte[]> response = send("GET", service, "$metadata", Map.of(), null, null);
      try {
        cached = new CachedEdm(EntityProvider.readMetadata(new ByteArrayInputStream(response.body()), false),
            configuration.getEdmExpirationInterval());
      } catch (EntityProviderException e) {
        throw new MetadataResolvingException("The metadata of " + service + " could not be read", FailureCode.INVALID_METADATA_KEY, e);
      }
      edms.put(service, cached);
    }
    return cached.edm;
  }

  @Override
  public HttpResponse<byte[]> send(String method, String service, String resource, Map<String, String> query, byte[] body,
                                   HttpRequestParameters parameters) throws ConnectionException {
    String root = serviceRoots.get(service);
    if (root == null) {
      throw new ModuleException("Service " + service + " is not available", S4HanaErrorType.NOT_FOUND);
    }
    Map<String, String> allQuery = new LinkedHashMap<>(query);
    MultiMap<String, String> headers = new MultiMap<>();
    if (parameters != null) {
      parameters.getCustomQueryParams().forEach(allQuery::put);
      headers.putAll(parameters.getCustomHeaders());
    }
    if (!method.equals("GET") && configuration.getRequestConfiguration().isRetrieveCsrfToken()) {
      MultiMap<String, String> fetch = new MultiMap<>();
      fetch.put("X-CSRF-Token", "Fetch");
      HttpResponse<byte[]> fetched = send("GET", root + "/", Map.of(), null, fetch, configuration.getRequestConfiguration().getClientTimeout());
      fetched.headers().firstValue("x-csrf-token").ifPresent(token -> headers.put("X-CSRF-Token", token));
      String cookies = fetched.headers().allValues("set-cookie").stream().map(c -> c.split(";", 2)[0]).collect(Collectors.joining("; "));
      if (!cookies.isEmpty()) {
        headers.put("Cookie", cookies);
      }
    }
    return send(method, root + "/" + resource, allQuery, body, headers,
        parameters != null ? parameters.getResponseTimeout() : configuration.getRequestConfiguration().getClientTimeout());
  }

  private HttpResponse<byte[]> send(String method, String url, Map<String, String> query, byte[] body,
                                    MultiMap<String, String> headers, Duration timeout) throws ConnectionException {
    try {
      URI plain = URI.create(url.replace(" ", "%20"));
      StringBuilder queryString = new StringBuilder();
      configuration.getRequestConfiguration().getDefaultQueryParams()
          .forEach(p -> queryString.append('&').append(encode(p.getFirst())).append('=').append(encode(p.getSecond())));
      query.forEach((k, v) -> queryString.append('&').append(encode(k)).append('=').append(encode(v)));
      URI uri = new URI(plain.getScheme(), plain.getAuthority(), plain.getPath(), null, null);
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri.toASCIIString()
              + (queryString.length() > 0 ? "?" + queryString.substring(1) : "")))
          .timeout(timeout)
          .header("Authorization", authorization.get())
          .header("Accept", url.endsWith("$metadata") ? "application/xml" : "application/json")
          .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
      if (body != null) {
        request.header("Content-Type", "application/json");
      }
      configuration.getRequestConfiguration().getDefaultHeaders().forEach(p -> request.header(p.getFirst(), p.getSecond()));
      headers.entryList().forEach(e -> request.header(e.getKey(), e.getValue()));
      HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
      int status = response.statusCode();
      if (status == 401 || status == 403) {
        throw new ConnectionException(status + ": " + message(response));
      } else if (status >= 400) {
        throw new ModuleException(status + ": " + message(response), S4HanaErrorType.fromStatus(status));
      }
      return response;
    } catch (IOException | URISyntaxException | IllegalArgumentException e) {
      throw new ConnectionException("Request to " + url + " failed: " + e.getMessage(), e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ConnectionException("Request to " + url + " was interrupted", e);
    }
  }

  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  private static String message(HttpResponse<byte[]> response) {
    try {
      return EntityProvider.readErrorDocument(new ByteArrayInputStream(response.body()), "application/json").getMessage();
    } catch (EntityProviderException | RuntimeException e) {
      return new String(response.body(), StandardCharsets.UTF_8);
    }
  }

  public void close() {
    edms.clear();
  }
}
