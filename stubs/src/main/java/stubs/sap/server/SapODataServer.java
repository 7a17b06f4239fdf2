/*
 * Stand-in for an SAP S/4HANA system (a server that cannot be had here): a small OData V2 server on 127.0.0.1 serving
 * the shipped $metadata and seed rows of API_SALES_ORDER_SRV and API_BUSINESS_PARTNER from memory, with the service
 * catalog, Basic or Bearer (client credentials) authentication, CSRF tokens and ETags. Olingo does the OData parsing
 * and writing. Port and credentials come from the command line:
 *   --port 8085 --user USER --password PASSWORD [--client-id ID --client-secret SECRET]
 */
package stubs.sap.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.olingo.odata2.api.commons.HttpStatusCodes;
import org.apache.olingo.odata2.api.edm.Edm;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntityType;
import org.apache.olingo.odata2.api.edm.EdmLiteral;
import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.processor.ODataErrorContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.uri.KeyPredicate;
import org.apache.olingo.odata2.api.uri.PathSegment;
import org.apache.olingo.odata2.api.uri.UriInfo;
import org.apache.olingo.odata2.api.uri.UriParser;
import org.apache.olingo.odata2.api.uri.expression.BinaryExpression;
import org.apache.olingo.odata2.api.uri.expression.CommonExpression;
import org.apache.olingo.odata2.api.uri.expression.FilterExpression;
import org.apache.olingo.odata2.api.uri.expression.LiteralExpression;
import org.apache.olingo.odata2.api.uri.expression.OrderExpression;
import org.apache.olingo.odata2.api.uri.expression.PropertyExpression;
import org.apache.olingo.odata2.api.uri.expression.SortOrder;
import org.apache.olingo.odata2.api.uri.expression.UnaryExpression;
import org.apache.olingo.odata2.api.uri.expression.UnaryOperator;

public class SapODataServer {

  public static final String ODATA_PATH = "/sap/opu/odata/sap/";
  public static final String CATALOG_PATH = "/sap/opu/odata/IWFND/CATALOGSERVICE;v=0002/ServiceCollection";
  public static final String TOKEN_PATH = "/oauth/token";
  public static final List<String> SERVICES = List.of("API_SALES_ORDER_SRV", "API_BUSINESS_PARTNER");
  private static final String JSON = "application/json";
  private static final String SESSION_COOKIE = "SAP_SESSIONID";
  private static final String LAST_CHANGE = "LastChangeDateTime";

  private final HttpServer server;
  private final String user;
  private final String password;
  private final String clientId;
  private final String clientSecret;
  private final Map<String, byte[]> metadata = new HashMap<>();
  private final Map<String, Edm> edms = new HashMap<>();
  private final Map<String, Map<List<Object>, Row>> tables = new HashMap<>();
  private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
  private final Map<String, String> csrfTokens = new ConcurrentHashMap<>();

  private static final class Row {
    final Map<String, Object> values;
    int version = 1;

    Row(Map<String, Object> values) {
      this.values = values;
    }

    String etag() {
      return "W/\"" + version + "\"";
    }
  }

  public SapODataServer(int port, String user, String password, String clientId, String clientSecret) throws Exception {
    this.user = user;
    this.password = password;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    ObjectMapper mapper = new ObjectMapper();
    for (String service : SERVICES) {
      byte[] xml = resource(service + ".xml");
      Edm edm = EntityProvider.readMetadata(new ByteArrayInputStream(xml), false);
      metadata.put(service, xml);
      edms.put(service, edm);
      JsonNode seed = mapper.readTree(resource(service + ".json"));
      for (EdmEntitySet set : edm.getEntitySets()) {
        Map<List<Object>, Row> table = new LinkedHashMap<>();
        tables.put(service + "/" + set.getName(), table);
        for (JsonNode entry : seed.path(set.getName())) {
          Map<String, Object> values = EntityProvider.readEntry(JSON, set,
              new ByteArrayInputStream(mapper.writeValueAsBytes(entry)), EntityProviderReadProperties.init().build()).getProperties();
          table.put(key(set, values), new Row(new HashMap<>(values)));
        }
      }
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception {
    Map<String, String> options = new HashMap<>();
    for (int i = 0; i + 1 < args.length; i += 2) {
      options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    }
    if (!options.containsKey("user") || !options.containsKey("password")) {
      System.err.println("usage: --port 8085 --user USER --password PASSWORD [--client-id ID --client-secret SECRET]");
      System.exit(2);
    }
    SapODataServer server = new SapODataServer(Integer.parseInt(options.getOrDefault("port", "8085")), options.get("user"),
        options.get("password"), options.get("client-id"), options.get("client-secret"));
    System.out.println("SAP OData stand-in listening on http://127.0.0.1:" + server.getPort() + ODATA_PATH);
  }

  private static byte[] resource(String name) throws IOException {
    try (InputStream in = SapODataServer.class.getResourceAsStream("/sap/" + name)) {
      return in.readAllBytes();
    }
  }

  /**
   * Synchronized, so only one request is served at a time, whereas a real system serves requests
   * concurrently.
   */
  private synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      if (path.equals(TOKEN_PATH) && exchange.getRequestMethod().equals("POST")) {
        issueAccessToken(exchange);
      } else if (!authenticated(exchange)) {
        exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"SAP\"");
        error(exchange, 401, "Logon failed");
      } else if (exchange.getRequestMethod().equals("GET") && "Fetch".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("X-CSRF-Token"))) {
        String session = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        // Sessions and CSRF tokens stay valid for as long as the server runs; nothing expires them
        // or ends a session.
        csrfTokens.put(session, token);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; path=/");
        exchange.getResponseHeaders().add("X-CSRF-Token", token);
        route(exchange, path);
      } else if (!exchange.getRequestMethod().equals("GET") && !csrfValid(exchange)) {
        exchange.getResponseHeaders().add("X-CSRF-Token", "Required");
        error(exchange, 403, "CSRF token validation failed");
      } else {
        route(exchange, path);
      }
    } catch (Exception e) {
      error(exchange, 400, String.valueOf(e.getMessage()));
    } finally {
      exchange.close();
    }
  }

  private void route(HttpExchange exchange, String path) throws Exception {
    if (path.equals(CATALOG_PATH)) {
      List<Map<String, String>> entries = SERVICES.stream()
          .map(s -> Map.of("TechnicalServiceName", s, "ServiceUrl", root(exchange, s))).collect(Collectors.toList());
      send(exchange, 200, JSON, new ObjectMapper().writeValueAsBytes(Map.of("d", Map.of("results", entries))));
    } else if (path.startsWith(ODATA_PATH)) {
      odata(exchange, path.substring(ODATA_PATH.length()));
    } else {
      error(exchange, 404, "No service at " + path);
    }
  }

  private void issueAccessToken(HttpExchange exchange) throws IOException {
    Map<String, String> form = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String[] basic = basicCredentials(exchange);
    String id = basic != null ? basic[0] : form.get("client_id");
    String secret = basic != null ? basic[1] : form.get("client_secret");
    if (clientId == null || !"client_credentials".equals(form.get("grant_type")) || !clientId.equals(id) || !clientSecret.equals(secret)) {
      send(exchange, 401, JSON, "{\"error\":\"invalid_client\"}".getBytes(StandardCharsets.UTF_8));
      return;
    }
    String token = UUID.randomUUID().toString();
    // The token stays valid for as long as the server runs; the expires_in of 3600 that is sent
    // back is never enforced.
    accessTokens.add(token);
    send(exchange, 200, JSON, new ObjectMapper().writeValueAsBytes(
        Map.of("access_token", token, "token_type", "bearer", "expires_in", 3600)));
  }

  private boolean authenticated(HttpExchange exchange) {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization != null && authorization.startsWith("Bearer ")) {
      return accessTokens.contains(authorization.substring(7));
    }
    String[] basic = basicCredentials(exchange);
    return basic != null && user.equals(basic[0]) && password.equals(basic[1]);
  }

  private static String[] basicCredentials(HttpExchange exchange) {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization == null || !authorization.startsWith("Basic ")) {
      return null;
    }
    String decoded = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
    return decoded.contains(":") ? decoded.split(":", 2) : null;
  }

  private boolean csrfValid(HttpExchange exchange) {
    String token = exchange.getRequestHeaders().getFirst("X-CSRF-Token");
    List<String> cookies = exchange.getRequestHeaders().getOrDefault("Cookie", List.of());
    return token != null && cookies.stream().flatMap(c -> Stream.of(c.split(";")))
        .map(String::trim)
        .filter(c -> c.startsWith(SESSION_COOKIE + "="))
        .anyMatch(c -> token.equals(csrfTokens.get(c.substring(SESSION_COOKIE.length() + 1))));
  }

  private void odata(HttpExchange exchange, String rest) throws Exception {
    String service = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
    String resource = rest.substring(service.length()).replaceFirst("^/", "");
    Edm edm = edms.get(service);
    if (edm == null) {
      error(exchange, 404, "Service " + service + " not found");
      return;
    }
    if (resource.equals("$metadata")) {
      send(exchange, 200, "application/xml", metadata.get(service));
      return;
    }
    List<PathSegment> segments = Stream.of(resource.split("/")).filter(s -> !s.isEmpty())
        .map(s -> UriParser.createPathSegment(s, null)).collect(Collectors.toList());
    Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
    query.computeIfPresent("$filter", (k, filter) -> filter.replaceAll("(datetimeoffset'[^'+Z]*?(T\\d\\d:\\d\\d(:[\\d.]+)?))'", "$1Z'"));
    UriInfo uri = UriParser.parse(edm, segments, query);
    EdmEntitySet set = uri.getTargetEntitySet();
    if (segments.isEmpty()) {
      send(exchange, 200, EntityProvider.writeServiceDocument(JSON, edm, root(exchange, service) + "/"));
      return;
    } else if (set == null) {
      error(exchange, 404, "Resource " + resource + " not found");
      return;
    }
    Map<List<Object>, Row> table = tables.get(service + "/" + set.getName());
    EntityProviderWriteProperties write = EntityProviderWriteProperties.serviceRoot(URI.create(root(exchange, service) + "/")).build();
    String method = exchange.getRequestMethod();
    if (uri.getKeyPredicates().isEmpty()) {
      if (method.equals("GET")) {
        List<Map<String, Object>> rows = query(uri, table);
        if (uri.isCount()) {
          send(exchange, 200, "text/plain", String.valueOf(rows.size()).getBytes(StandardCharsets.UTF_8));
        } else {
          // Only $filter, $orderby, $skip and $top are applied in query, so options such as
          // $select and $expand are ignored and full rows come back, unlike OData, where $select
          // limits the returned properties.
          send(exchange, 200, EntityProvider.writeFeed(JSON, set, rows, write));
        }
      } else if (method.equals("POST")) {
        Map<String, Object> values = new HashMap<>(EntityProvider.readEntry(JSON, set, exchange.getRequestBody(),
            EntityProviderReadProperties.init().build()).getProperties());
        for (String name : set.getEntityType().getKeyPropertyNames()) {
          values.computeIfAbsent(name, n -> nextNumber(table, n));
        }
        List<Object> key = key(set, values);
        if (table.containsKey(key)) {
          error(exchange, 400, "Entity with key " + key + " already exists");
          return;
        }
        touch(set.getEntityType(), values);
        Row row = new Row(values);
        table.put(key, row);
        exchange.getResponseHeaders().add("ETag", row.etag());
        send(exchange, 201, EntityProvider.writeEntry(JSON, set, values, write));
      } else {
        error(exchange, 405, "Method " + method + " not allowed on an entity set");
      }
      return;
    }
    List<Object> key = key(set, uri.getKeyPredicates());
    Row row = table.get(key);
    if (row == null) {
      error(exchange, 404, "Resource not found for segment '" + set.getName() + "' with key " + key);
      return;
    }
    if (method.equals("GET")) {
      exchange.getResponseHeaders().add("ETag", row.etag());
      send(exchange, 200, EntityProvider.writeEntry(JSON, set, row.values, write));
      return;
    }
    String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
    if (ifMatch == null) {
      error(exchange, 428, "Precondition required: send the entity's ETag in If-Match");
    } else if (!ifMatch.equals("*") && !ifMatch.equals(row.etag())) {
      error(exchange, 412, "Precondition failed: the entity has been changed since " + ifMatch);
    } else if (method.equals("PATCH") || method.equals("MERGE") || method.equals("PUT")) {
      Map<String, Object> changes = EntityProvider.readEntry(JSON, set, exchange.getRequestBody(),
          EntityProviderReadProperties.init().mergeSemantic(true).build()).getProperties();
      List<String> keyNames = set.getEntityType().getKeyPropertyNames();
      changes.forEach((name, value) -> {
        if (!keyNames.contains(name)) {
          row.values.put(name, value);
        }
      });
      touch(set.getEntityType(), row.values);
      row.version++;
      exchange.getResponseHeaders().add("ETag", row.etag());
      send(exchange, 204, null, null);
    } else if (method.equals("DELETE")) {
      table.remove(key);
      send(exchange, 204, null, null);
    } else {
      error(exchange, 405, "Method " + method + " not allowed on an entity");
    }
  }

  /**
   * Filters the table's rows in insertion order, sorts them by each $orderby property in turn,
   * then applies $skip and $top; with no $orderby, rows keep the order of the seed data and of
   * later inserts.
   */
  private List<Map<String, Object>> query(UriInfo uri, Map<List<Object>, Row> table) throws Exception {
    List<Map<String, Object>> rows = new ArrayList<>();
    for (Row row : table.values()) {
      if (uri.getFilter() == null || Boolean.TRUE.equals(evaluate(uri.getFilter(), row.values))) {
        rows.add(row.values);
      }
    }
    if (uri.getOrderBy() != null) {
      Comparator<Map<String, Object>> order = (a, b) -> 0;
      for (OrderExpression expression : uri.getOrderBy().getOrders()) {
        String name = ((PropertyExpression) expression.getExpression()).getPropertyName();
        Comparator<Map<String, Object>> byName = (a, b) -> compare(a.get(name), b.get(name));
        order = order.thenComparing(expression.getSortOrder() == SortOrder.desc ? byName.reversed() : byName);
      }
      rows.sort(order);
    }
    int skip = uri.getSkip() == null ? 0 : uri.getSkip();
    int top = uri.getTop() == null ? Integer.MAX_VALUE : uri.getTop();
    return rows.stream().skip(skip).limit(top).collect(Collectors.toList());
  }

  private static Object evaluate(CommonExpression expression, Map<String, Object> row) throws Exception {
    switch (expression.getKind()) {
      case FILTER:
        return evaluate(((FilterExpression) expression).getExpression(), row);
      case PROPERTY:
        return row.get(((PropertyExpression) expression).getPropertyName());
      case LITERAL:
        EdmLiteral literal = EdmSimpleTypeKind.parseUriLiteral(((LiteralExpression) expression).getUriLiteral());
        return literal.getType().valueOfString(literal.getLiteral(), EdmLiteralKind.DEFAULT, null, literal.getType().getDefaultType());
      case UNARY:
        UnaryExpression unary = (UnaryExpression) expression;
        Object operand = evaluate(unary.getOperand(), row);
        return unary.getOperator() == UnaryOperator.NOT ? !(Boolean) operand : new BigDecimal(operand.toString()).negate();
      case BINARY:
        BinaryExpression binary = (BinaryExpression) expression;
        Object left = evaluate(binary.getLeftOperand(), row);
        Object right = evaluate(binary.getRightOperand(), row);
        switch (binary.getOperator()) {
          case AND:
            return (Boolean) left && (Boolean) right;
          case OR:
            return (Boolean) left || (Boolean) right;
          case EQ:
            return left == null || right == null ? left == right : compare(left, right) == 0;
          case NE:
            return left == null || right == null ? left != right : compare(left, right) != 0;
          case GT:
            return left != null && right != null && compare(left, right) > 0;
          case GE:
            return left != null && right != null && compare(left, right) >= 0;
          case LT:
            return left != null && right != null && compare(left, right) < 0;
          case LE:
            return left != null && right != null && compare(left, right) <= 0;
          default:
            // OData V2 also defines arithmetic operators such as add and mul; here they are
            // rejected, and handle turns the exception into a 400 response.
            throw new IllegalArgumentException("Operator " + binary.getOperator() + " is not supported");
        }
      default:
        // OData V2 filter functions such as substringof and startswith are rejected here with a
        // 400 response, unlike a service that implements them.
        throw new IllegalArgumentException("Expression " + expression.getUriLiteral() + " is not supported");
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static int compare(Object left, Object right) {
    if (left == null || right == null) {
      return left == null ? (right == null ? 0 : -1) : 1;
    }
    if (left instanceof Number && right instanceof Number) {
      return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
    }
    if (left instanceof Calendar && right instanceof Calendar) {
      return Long.compare(((Calendar) left).getTimeInMillis(), ((Calendar) right).getTimeInMillis());
    }
    return ((Comparable) left).compareTo(right);
  }

  private static List<Object> key(EdmEntitySet set, Map<String, Object> values) throws Exception {
    List<Object> key = new ArrayList<>();
    for (String name : set.getEntityType().getKeyPropertyNames()) {
      key.add(values.get(name));
    }
    return key;
  }

  private static List<Object> key(EdmEntitySet set, List<KeyPredicate> predicates) throws Exception {
    Map<String, Object> values = new HashMap<>();
    for (KeyPredicate predicate : predicates) {
      EdmProperty property = predicate.getProperty();
      EdmSimpleType type = (EdmSimpleType) property.getType();
      values.put(property.getName(), type.valueOfString(predicate.getLiteral(), EdmLiteralKind.DEFAULT, property.getFacets(), type.getDefaultType()));
    }
    return key(set, values);
  }

  private static String nextNumber(Map<List<Object>, Row> table, String name) {
    long max = 0;
    for (Row row : table.values()) {
      Object value = row.values.get(name);
      if (value instanceof String && ((String) value).matches("\\d{1,18}")) {
        max = Math.max(max, Long.parseLong((String) value));
      }
    }
    return String.valueOf(max + 1);
  }

  private static void touch(EdmEntityType type, Map<String, Object> values) throws Exception {
    if (type.getPropertyNames().contains(LAST_CHANGE)) {
      values.put(LAST_CHANGE, Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")));
    }
  }

  private static String root(HttpExchange exchange, String service) {
    return "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + ODATA_PATH + service;
  }

  private static Map<String, String> parameters(String encoded) {
    Map<String, String> parameters = new LinkedHashMap<>();
    if (encoded != null && !encoded.isEmpty()) {
      for (String pair : encoded.split("&")) {
        String[] parts = pair.split("=", 2);
        parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
            parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
      }
    }
    return parameters;
  }

  private static void error(HttpExchange exchange, int status, String message) throws IOException {
    ODataErrorContext context = new ODataErrorContext();
    context.setContentType(JSON);
    context.setHttpStatus(HttpStatusCodes.fromStatusCode(status) != null ? HttpStatusCodes.fromStatusCode(status) : HttpStatusCodes.BAD_REQUEST);
    context.setErrorCode(status == 428 ? "PRECONDITION_REQUIRED" : context.getHttpStatus().name());
    context.setMessage(message);
    context.setLocale(java.util.Locale.ENGLISH);
    exchange.getResponseHeaders().remove("ETag");
    send(exchange, status, EntityProvider.writeErrorDocument(context));
  }

  private static void send(HttpExchange exchange, int status, ODataResponse response) throws IOException {
    Object entity = response.getEntity();
    byte[] body = entity instanceof InputStream ? ((InputStream) entity).readAllBytes()
        : String.valueOf(entity).getBytes(StandardCharsets.UTF_8);
    send(exchange, status, response.getContentHeader(), body);
  }

  private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
    if (contentType != null) {
      exchange.getResponseHeaders().set("Content-Type", contentType);
    }
    exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
    if (body != null) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
  }
}
