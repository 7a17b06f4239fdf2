/*
 * Polls an S4HANA entity set for records whose LastChangeDateTime is at or after a watermark, and
 * emits each record as a JSON stream. On start it opens a connection and records the start time in
 * UTC; that start time serves as the watermark until the runtime holds one from earlier polls.
 * Each poll queries up to 100 records in ascending change-time order. Each record's change time
 * becomes its watermark and its string form becomes its id, so the runtime can advance the
 * watermark and spot records it has already emitted. The connection opened in doStart is reused by
 * every poll and is released in doStop.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.source;

import com.garletia.composer.connectors.sap.s4hana.internal.config.S4HanaComposerConfiguration;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.PollableTypeParameterMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.output.PollableEntityOutputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.operation.SpecialistOperations;
import com.garletia.composer.connectors.sap.s4hana.internal.sampledata.EntitySampleDataProvider;
import com.garletia.composer.connectors.sap.s4hana.internal.source.parameter.group.PollableTypeParameterGroup;
import com.garletia.composer.connectors.sap.s4hana.internal.utils.ResultUtils;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.operation.group.QueryParameterGroup;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.mule.sdk.api.annotation.data.sample.SampleData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SampleData(EntitySampleDataProvider.class)
@DisplayName("On New or Updated Entity")
@Alias("on-new-or-updated-listener")
@MediaType(MediaType.APPLICATION_JSON)
@MetadataScope(outputResolver = PollableEntityOutputMetadataResolver.class,
        keysResolver = PollableTypeParameterMetadataResolver.class)
public class OnNewOrUpdatedEntityPollingSource extends PollingSource<InputStream, Void> {
  private static final Logger log = LoggerFactory.getLogger(OnNewOrUpdatedEntityPollingSource.class);

  /**
   * The pattern has no zone offset. Because the watermark is kept in UTC, the formatted text is
   * the UTC wall-clock time with milliseconds, for example 09:05:07.123 in the time part.
   */
  private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
  @Config
  S4HanaComposerConfiguration configuration;
  @MetadataKeyId(PollableTypeParameterMetadataResolver.class)
  @ParameterGroup(name = "Entity Parameters")
  PollableTypeParameterGroup pollableTypeParameters;
  @Connection
  private ConnectionProvider<S4HanaConnection> connectionProvider;
  /**
   * Opened once in doStart and shared by every poll until doStop disconnects it, so poll must not
   * run before doStart.
   */
  private S4HanaConnection connection;
  /**
   * Start time of the source in UTC. On the first poll it acts as the watermark, so only changes
   * made after the source started are picked up.
   */
  private ZonedDateTime startedDateTime;

  @Override
  protected void doStart() throws MuleException {
    this.connection = connectionProvider.connect();
    // Taking the time after connecting keeps records changed before the source started out of the
    // first poll.
    this.startedDateTime = ZonedDateTime.now(ZoneOffset.UTC);
  }

  @Override
  protected void doStop() {
    // Releases the connection opened in doStart through the same provider that created it.
    this.connectionProvider.disconnect(connection);
  }

  @Override
  public void onRejectedItem(Result result, SourceCallbackContext callbackContext) {
    if (log.isDebugEnabled()) {
      // The whole rejected payload is read into a string, and only when debug logging is on, which
      // keeps the cost out of normal runs.
      InputStream resultStream = (ByteArrayInputStream) result.getOutput();
      log.debug("Result with content '{}' was rejected.", IOUtils.toString(resultStream));
    }
  }

  @Override
  public void poll(PollContext<InputStream, Void> pollContext) {
    // The runtime supplies the watermark stored by earlier polls. When there is none yet, the
    // source start time is used instead.
    ZonedDateTime latest = (ZonedDateTime) pollContext.getWatermark().orElseGet(() -> startedDateTime);

    // Using "ge" rather than "gt" returns records changed exactly at the watermark again, so
    // records that share a timestamp are not skipped. The repeats are told apart by their ids.
    // Ascending order together with top 100 means each poll handles the oldest 100 changes, and
    // later changes are left for following polls as the watermark moves forward.
    PagingProvider<S4HanaConnection, Map<String, Object>> pagingProvider =
            SpecialistOperations.queryOperation.query(
                    configuration.getSpecialist(),
                    QueryParameterGroup.builder()
                            .withService(pollableTypeParameters.getService())
                            .withEntityType(pollableTypeParameters.getType())
                            .withPageSize(100)
                            .withTop(100)
                            .withSelect("*")
                            .withExpand("")
                            .withFilter(String.format("LastChangeDateTime ge datetimeoffset'%s'",
                                    latest.format(DATE_TIME_FORMAT)))
                            .withOrderBy("LastChangeDateTime asc")
                            .build(),
                    configuration.defaultRequestParameters());

    // A null paging provider is treated the same as an empty result. Only the first page is read
    // on each poll.
    List<Map<String, Object>> pages = Optional.ofNullable(pagingProvider)
            .map(r -> r.getPage(connection))
            .orElse(new ArrayList<>());

    if (!pages.isEmpty()) {
      pages.forEach((item) -> pollContext.accept(pollItemConsumer(item)));
    }
  }

  private Consumer<PollContext.PollItem<InputStream, Void>> pollItemConsumer(Map<String, Object> item){
    return pollItem -> {
      // The value is expected to be a LocalDateTime and is read as UTC, which matches the UTC
      // watermark used in the filter.
      ZonedDateTime lastChangeDateTime = ZonedDateTime.of((LocalDateTime)item.get("LastChangeDateTime"), ZoneOffset.UTC);
      // Using the full map text as the id means the same record at the same change time is
      // recognised as already seen, while any change to its content gives it a new id.
      pollItem
              .setId(item.toString())
              .setWatermark(lastChangeDateTime)
              .setResult(ResultUtils.toInputStreamResult(item));
    };
  }
}
