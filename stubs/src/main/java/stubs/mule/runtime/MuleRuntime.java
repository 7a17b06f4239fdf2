/*
 * Stand-in for the Mule runtime (the host program, which cannot be had here): does what the runtime does for an
 * extension, no more. It starts from the @Extension class: the configuration from its @Configurations and the
 * connection provider from that configuration's @ConnectionProviders by the @Alias that a Mule app names. It sets
 * @Parameter (by field name), @ParameterGroup, @Config, @Connection, @RefName and @DefaultEncoding fields; runs
 * initialise, connect, disconnect and dispose; for a @ClientCredentials provider it obtains a token from the token URL
 * with the client id and secret and sets the provider's ClientCredentialsState; it hands out a MetadataContext, reads
 * a PagingProvider page by page and runs polling sources with a watermark.
 */
package stubs.mule.runtime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.mule.metadata.api.ClassTypeLoader;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.metadata.MetadataCache;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.ClientCredentials;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.DefaultEncoding;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.RefName;
import org.mule.runtime.extension.api.connectivity.oauth.ClientCredentialsState;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

public class MuleRuntime implements AutoCloseable {

  public static final String CONFIG_NAME = "config";

  private final Map<String, ?> parameters;
  private final Object config;
  private final ConnectionProvider<Object> provider;
  private Object connection;

  /**
   * Creates and initialises the extension's configuration and its connection provider with the given alias. The
   * parameters hold the provider's parameters by field name and, for a client-credentials provider, {@code clientId},
   * {@code clientSecret} and {@code tokenUrl}.
   */
  @SuppressWarnings("unchecked")
  public MuleRuntime(Class<?> extensionType, String providerAlias, Map<String, ?> parameters) throws Exception {
    this.parameters = parameters;
    Class<?>[] types = configAndProviderTypes(extensionType, providerAlias);
    this.config = create(types[0], parameters);
    this.provider = (ConnectionProvider<Object>) create(types[1], parameters);
  }

  private static Class<?>[] configAndProviderTypes(Class<?> extensionType, String providerAlias) {
    Set<String> aliases = new TreeSet<>();
    for (Class<?> configType : extensionType.getAnnotation(Configurations.class).value()) {
      for (Class<?> providerType : configType.getAnnotation(ConnectionProviders.class).value()) {
        String alias = providerType.getAnnotation(Alias.class).value();
        if (alias.equals(providerAlias)) {
          return new Class<?>[] {configType, providerType};
        }
        aliases.add(alias);
      }
    }
    throw new IllegalArgumentException("No connection provider has the alias '" + providerAlias + "'; the aliases are "
        + aliases);
  }

  @SuppressWarnings("unchecked")
  public <C> C getConfig() {
    return (C) config;
  }

  /**
   * @return the connection, made on first use (and again after a failed attempt)
   */
  @SuppressWarnings("unchecked")
  public synchronized <C> C getConnection() throws ConnectionException {
    if (connection == null) {
      if (provider.getClass().isAnnotationPresent(ClientCredentials.class)) {
        setClientCredentialsState();
      }
      // The connection is made once and then reused; it is never passed to provider.validate,
      // which Mule uses to check connections.
      connection = provider.connect();
    }
    return (C) connection;
  }

  /**
   * Instantiates a component, sets its annotated fields and initialises it.
   */
  public <T> T create(Class<T> type, Map<String, ?> parameters) throws Exception {
    T component = type.getDeclaredConstructor().newInstance();
    for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        Object value;
        if (field.isAnnotationPresent(Parameter.class)) {
          value = parameters.get(field.getName());
        } else if (field.isAnnotationPresent(ParameterGroup.class)) {
          value = create(field.getType(), parameters);
        } else if (field.isAnnotationPresent(Config.class)) {
          value = config;
        } else if (field.isAnnotationPresent(Connection.class)) {
          value = ConnectionProvider.class.isAssignableFrom(field.getType()) ? provider : getConnection();
        } else if (field.isAnnotationPresent(RefName.class)) {
          value = CONFIG_NAME;
        } else if (field.isAnnotationPresent(DefaultEncoding.class)) {
          value = Charset.defaultCharset().name();
        } else {
          continue;
        }
        field.setAccessible(true);
        field.set(component, value);
      }
    }
    if (component instanceof Initialisable) {
      ((Initialisable) component).initialise();
    }
    return component;
  }

  public MetadataContext getMetadataContext() {
    return new MetadataContext() {
      private final BaseTypeBuilder typeBuilder = BaseTypeBuilder.create(MetadataFormat.JSON);

      @Override
      public <C> Optional<C> getConfig() {
        return Optional.of(MuleRuntime.this.getConfig());
      }

      @Override
      public <C> Optional<C> getConnection() throws ConnectionException {
        return Optional.of(MuleRuntime.this.getConnection());
      }

      @Override
      public ClassTypeLoader getTypeLoader() {
        return new JavaTypeLoader(getClass().getClassLoader());
      }

      @Override
      public BaseTypeBuilder getTypeBuilder() {
        return typeBuilder;
      }

      @Override
      public MetadataCache getCache() {
        // Mule gives resolvers a working MetadataCache; here any use of the cache throws.
        throw new UnsupportedOperationException("The connector uses no metadata cache");
      }

      @Override
      public void dispose() {}
    };
  }

  /**
   * Reads a paging provider page by page until an empty page, then closes it.
   */
  public <C, T> List<T> readAll(PagingProvider<C, T> pagingProvider) throws Exception {
    C connection = getConnection();
    List<T> items = new ArrayList<>();
    // Reads every page eagerly into one list, whereas Mule streams the pages lazily as the
    // consumer iterates.
    for (List<T> page = pagingProvider.getPage(connection); !page.isEmpty(); page = pagingProvider.getPage(connection)) {
      items.addAll(page);
    }
    pagingProvider.close(connection);
    return items;
  }

  /**
   * Creates and starts a polling source.
   */
  public <T, A> Poller<T, A> start(Class<? extends PollingSource<T, A>> sourceType, Map<String, ?> parameters) throws Exception {
    PollingSource<T, A> source = create(sourceType, parameters);
    // Gets a null SourceCallback, whereas Mule passes a real callback, so a source that uses it
    // would fail here.
    source.onStart(null);
    return new Poller<>(source);
  }

  @Override
  public synchronized void close() {
    if (connection != null) {
      provider.disconnect(connection);
      connection = null;
    }
    for (Object component : List.of(provider, config)) {
      if (component instanceof Disposable) {
        ((Disposable) component).dispose();
      }
    }
  }

  private void setClientCredentialsState() throws ConnectionException {
    String credentials = parameters.get("clientId") + ":" + parameters.get("clientSecret");
    HttpResponse<String> response;
    try {
      response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(String.valueOf(parameters.get("tokenUrl"))))
          .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
          .header("Content-Type", "application/x-www-form-urlencoded")
          .POST(HttpRequest.BodyPublishers.ofString("grant_type=" + URLEncoder.encode("client_credentials", StandardCharsets.UTF_8)))
          .build(), HttpResponse.BodyHandlers.ofString());
    } catch (Exception e) {
      throw new ConnectionException("Could not obtain an access token: " + e.getMessage(), e);
    }
    if (response.statusCode() != 200) {
      throw new ConnectionException("Could not obtain an access token: " + response.statusCode() + " " + response.body());
    }
    JsonNode token;
    try {
      token = new ObjectMapper().readTree(response.body());
    } catch (IOException e) {
      throw new ConnectionException("The token response could not be read", e);
    }
    ClientCredentialsState state = new ClientCredentialsState() {
      @Override
      public String getAccessToken() {
        return token.path("access_token").asText();
      }

      @Override
      public Optional<String> getExpiresIn() {
        return Optional.ofNullable(token.get("expires_in")).map(JsonNode::asText);
      }
    };
    for (Class<?> c = provider.getClass(); c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (field.getType() == ClientCredentialsState.class) {
          field.setAccessible(true);
          try {
            field.set(provider, state);
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
  }

  /**
   * Runs one polling source: keeps the watermark between polls (the greatest accepted one), hands the items that it
   * rejects to {@code onRejectedItem} and collects the accepted results.
   */
  public static class Poller<T, A> {

    private final PollingSource<T, A> source;
    private Serializable watermark;
    private Set<String> idsAtWatermark = new HashSet<>();
    @SuppressWarnings("rawtypes")
    private Comparator comparator = Comparator.naturalOrder();

    Poller(PollingSource<T, A> source) {
      this.source = source;
    }

    @SuppressWarnings("unchecked")
    public synchronized List<Result<T, A>> poll() {
      List<Result<T, A>> accepted = new ArrayList<>();
      Serializable[] greatest = {watermark};
      Set<String> greatestIds = new HashSet<>(idsAtWatermark);
      source.poll(new PollContext<T, A>() {
        @Override
        public PollItemStatus accept(Consumer<PollItem<T, A>> consumer) {
          Item<T, A> item = new Item<>();
          consumer.accept(item);
          int order = watermark == null || item.watermark == null ? 1 : comparator.compare(item.watermark, watermark);
          if (order < 0 || (order == 0 && idsAtWatermark.contains(item.id))) {
            // Mule passes the item's SourceCallbackContext to onRejectedItem; here it is null.
            source.onRejectedItem(item.result, null);
            return PollItemStatus.FILTERED_BY_WATERMARK;
          }
          accepted.add(item.result);
          if (item.watermark != null) {
            int newer = greatest[0] == null ? 1 : comparator.compare(item.watermark, greatest[0]);
            if (newer > 0) {
              greatest[0] = item.watermark;
              greatestIds.clear();
            }
            if (newer >= 0) {
              greatestIds.add(item.id);
            }
          }
          return PollItemStatus.ACCEPTED;
        }

        @Override
        public Optional<Serializable> getWatermark() {
          return Optional.ofNullable(watermark);
        }

        @Override
        public boolean isSourceStopping() {
          // Always false, while Mule reports true once the source is being stopped, so a source's
          // early-exit checks never fire here.
          return false;
        }

        @Override
        public void setWatermarkComparator(Comparator<? extends Serializable> watermarkComparator) {
          comparator = watermarkComparator;
        }

        @Override
        public void onConnectionException(ConnectionException e) {
          // Mule handles this by reconnecting the source; here it throws and ends the poll.
          throw new IllegalStateException("The source lost its connection", e);
        }
      });
      watermark = greatest[0];
      idsAtWatermark = greatestIds;
      return accepted;
    }

    public void stop() {
      source.onStop();
    }
  }

  private static final class Item<T, A> implements PollContext.PollItem<T, A> {
    private Result<T, A> result;
    private Serializable watermark;
    private String id;

    @Override
    public SourceCallbackContext getSourceCallbackContext() {
      // Mule supplies a callback context for each item; here asking for one throws.
      throw new UnsupportedOperationException("The connector uses no source callback context");
    }

    @Override
    public PollContext.PollItem<T, A> setResult(Result<T, A> result) {
      this.result = result;
      return this;
    }

    @Override
    public PollContext.PollItem<T, A> setWatermark(Serializable watermark) {
      this.watermark = watermark;
      return this;
    }

    @Override
    public PollContext.PollItem<T, A> setId(String id) {
      this.id = id;
      return this;
    }
  }
}
