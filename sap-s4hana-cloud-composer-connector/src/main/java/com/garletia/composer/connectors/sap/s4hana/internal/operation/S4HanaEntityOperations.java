/*
 * Exposes five Mule connector operations that create, read, update, delete and search S4Hana
 * entities. Each one delegates to a shared instance held in SpecialistOperations, passing the
 * configuration's specialist, the connection and a parameter group built from the chosen service
 * and entity type. Entity and key payloads arrive as content streams and are read into maps before
 * delegation, and single-entity results are wrapped back into stream results. Update and delete
 * first read the same entity through retrieveETagHeaders and send the returned ETag header with
 * the write, so each makes two requests in that order. Search returns a paging adapter instead of
 * querying at once.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.operation;

import com.garletia.composer.connectors.sap.s4hana.internal.config.S4HanaComposerConfiguration;
import com.garletia.composer.connectors.sap.s4hana.internal.error.provider.S4HanaErrorProvider;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.CreateEntityInputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.EntityKeyInputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.StrictEntityInputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.StrictEntityOutputMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.metadata.TypeParameterMetadataResolver;
import com.garletia.composer.connectors.sap.s4hana.internal.operation.parameter.S4HanaTypeParameterGroup;
import com.garletia.composer.connectors.sap.s4hana.internal.pagination.JsonPaginationAdapter;
import com.garletia.composer.connectors.sap.s4hana.internal.sampledata.EntitySampleDataProvider;
import com.garletia.composer.connectors.sap.s4hana.internal.sampledata.PaginatedEntitySampleDataProvider;
import com.garletia.composer.connectors.sap.s4hana.internal.utils.RequestUtils;
import com.garletia.composer.connectors.sap.s4hana.internal.utils.ResultUtils;
import com.garletia.connector.sap.s4hana.api.ResponseAttributes;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.operation.group.DeleteEntityParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.EntityParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.GetEntityParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.QueryParameterGroup;

import java.io.InputStream;
import java.util.Map;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.mule.sdk.api.annotation.data.sample.SampleData;

/**
 * Provides access to CRUD + query service for S4Hana Entities.
 */
@Throws(S4HanaErrorProvider.class)
public class S4HanaEntityOperations {

  /**
   * Fallback attributes with status 200 and no headers, used only by retrieveETagHeaders when the
   * read returns no attributes, so the etag lookup finds nothing instead of failing on an empty
   * Optional.
   */
  private static final ResponseAttributes DEFAULT_ATTRIBUTES = new ResponseAttributes(200, MultiMap.emptyMultiMap());

  /**
   * Reads the entity content into a map, sends it as a new entity of the selected service and
   * entity type with the configuration's default request parameters, and wraps the connector's
   * result as a JSON stream result.
   */
  @DisplayName("Create Entity")
  @MediaType(MediaType.APPLICATION_JSON)
  @Throws(S4HanaErrorProvider.class)
  @SampleData(EntitySampleDataProvider.class)
  @OutputResolver(output = StrictEntityOutputMetadataResolver.class)
  public Result<InputStream, Void> createEntity(@Config S4HanaComposerConfiguration configuration,
                                                @Connection S4HanaConnection connection,
                                                @ParameterGroup(name = "Entity Parameters")
                                                @MetadataKeyId(TypeParameterMetadataResolver.class) S4HanaTypeParameterGroup typeParameters,
                                                @TypeResolver(CreateEntityInputMetadataResolver.class)
                                                @Placement(order = 3) @Content @DisplayName("Entity") InputStream entity)
      throws ConnectionException {
    return ResultUtils.toInputStreamResult(SpecialistOperations.createEntityOperation
        .createEntity(configuration.getSpecialist(),
                      connection,
                      EntityParameterGroup.builder()
                          .withService(typeParameters.getService())
                          .withEntityType(typeParameters.getType())
                          .withEntity(ResultUtils.fromInputStream(entity))
                          .build(),
                      configuration.defaultRequestParameters()));
  }

  /**
   * Fetches one entity whose key fields are given as the content payload; this single read uses
   * the default request parameters and does no ETag handling.
   */
  @DisplayName("Get Entity")
  @MediaType(MediaType.APPLICATION_JSON)
  @Throws(S4HanaErrorProvider.class)
  @SampleData(EntitySampleDataProvider.class)
  @OutputResolver(output = StrictEntityOutputMetadataResolver.class)
  public Result<InputStream, Void> getEntity(@Config S4HanaComposerConfiguration configuration,
                                             @Connection S4HanaConnection connection,
                                             @ParameterGroup(name = "Entity Parameters")
                                             @MetadataKeyId(TypeParameterMetadataResolver.class) S4HanaTypeParameterGroup typeParameters,
                                             @TypeResolver(EntityKeyInputMetadataResolver.class) @Content @DisplayName("Entity key") InputStream entityKey)
      throws ConnectionException {
    // Expand and select are fixed to empty strings, so callers of this operation cannot set them;
    // only the key comes from the caller, read from the content stream as a map.
    return ResultUtils.toInputStreamResult(SpecialistOperations.getEntityOperation
        .getEntity(configuration.getSpecialist(),
                   connection,
                   GetEntityParameterGroup.builder()
                       .withService(typeParameters.getService())
                       .withEntityType(typeParameters.getType())
                       .withExpand("")
                       .withSelect("")
                       .withKey(ResultUtils.fromInputStream(entityKey))
                       .build(),
                   configuration.defaultRequestParameters()));
  }

  /**
   * Updates an existing entity after reading its current ETag; the key for that read is derived by
   * RequestUtils.toKeyMap from the connection, the selected type and the submitted entity data.
   */
  @DisplayName("Update Entity")
  @MediaType(MediaType.APPLICATION_JSON)
  @Throws(S4HanaErrorProvider.class)
  @OutputResolver(output = StrictEntityOutputMetadataResolver.class)
  public void updateEntity(@Config S4HanaComposerConfiguration configuration,
                           @Connection S4HanaConnection connection,
                           @ParameterGroup(name = "Entity Parameters")
                           @MetadataKeyId(TypeParameterMetadataResolver.class) S4HanaTypeParameterGroup typeParameters,
                           @TypeResolver(StrictEntityInputMetadataResolver.class) @Content @DisplayName("Entity") InputStream entity)
      throws ConnectionException {
    // The stream is read once here because the resulting map is needed twice: as the entity body
    // and as the source of the key map for the ETag read.
    Map<String, Object> entityData = ResultUtils.fromInputStream(entity);

    // Arguments are evaluated before updateEntity runs, so the read inside retrieveETagHeaders
    // completes first and, if it throws, no update request is sent. The headers it returns become
    // the HTTP request parameters of the update in place of the default ones.
    SpecialistOperations.updateEntityOperation
        .updateEntity(configuration.getSpecialist(),
                      connection,
                      EntityParameterGroup.builder()
                          .withService(typeParameters.getService())
                          .withEntityType(typeParameters.getType())
                          .withEntity(entityData)
                          .build(),
                      configuration
                          .getHttpRequestParameters(retrieveETagHeaders(configuration,
                                                                        connection,
                                                                        typeParameters,
                                                                        RequestUtils.toKeyMap(connection,
                                                                                              typeParameters,
                                                                                              entityData))));
  }

  /**
   * Deletes the entity identified by the key payload; unlike update, the key map read from the
   * stream is used directly, and shared unchanged by both the ETag read and the delete.
   */
  @DisplayName("Delete Entity")
  @MediaType(MediaType.APPLICATION_JSON)
  @Throws(S4HanaErrorProvider.class)
  public void deleteEntity(@Config S4HanaComposerConfiguration configuration,
                           @Connection S4HanaConnection connection,
                           @ParameterGroup(name = "Entity Parameters") @MetadataKeyId(TypeParameterMetadataResolver.class) S4HanaTypeParameterGroup typeParameters,
                           @TypeResolver(EntityKeyInputMetadataResolver.class) @Content @DisplayName("Entity key") InputStream entityKey)
      throws ConnectionException {
    Map<String, Object> keyMap = ResultUtils.fromInputStream(entityKey);

    // As with update, the ETag read runs during argument evaluation, before the delete request, so
    // a failure there stops the delete from being sent.
    SpecialistOperations.deleteEntityOperation
        .deleteEntity(configuration.getSpecialist(),
                      connection,
                      DeleteEntityParameterGroup.builder()
                          .withService(typeParameters.getService())
                          .withEntityType(typeParameters.getType())
                          .withKey(keyMap)
                          .build(),
                      configuration.getHttpRequestParameters(retrieveETagHeaders(configuration,
                                                                                 connection,
                                                                                 typeParameters,
                                                                                 keyMap)));
  }

  /**
   * Builds a paged query rather than running it: no connection is taken here, because the returned
   * PagingProvider is handed one by the runtime each time a page is fetched. A missing Filter
   * arrives as null and is passed on as is.
   */
  @DisplayName("Search Entities")
  @Throws(S4HanaErrorProvider.class)
  @OutputResolver(output = StrictEntityOutputMetadataResolver.class)
  @SampleData(PaginatedEntitySampleDataProvider.class)
  public PagingProvider<S4HanaConnection, TypedValue<InputStream>> searchEntities(@Config S4HanaComposerConfiguration configuration,
                                                                                  @ParameterGroup(name = "Entity Parameters")
                                                                                  @MetadataKeyId(TypeParameterMetadataResolver.class) S4HanaTypeParameterGroup typeParameters,
                                                                                  @Optional @DisplayName("Filter") String filter) {
    // Pages are requested 50 entities at a time, with expand, select and order-by fixed to empty
    // strings; JsonPaginationAdapter wraps the query operation's result for the runtime.
    return new JsonPaginationAdapter<>(SpecialistOperations.queryOperation
        .query(configuration.getSpecialist(),
               QueryParameterGroup.builder().withService(typeParameters.getService())
                   .withEntityType(typeParameters.getType())
                   .withExpand("")
                   .withSelect("")
                   .withOrderBy("")
                   .withFilter(filter)
                   .withPageSize(50)
                   .build(),
               configuration.defaultRequestParameters()));
  }

  /**
   * Reads the current entity for the given key and turns its etag response header into request
   * headers through RequestUtils.prepareHeadersWithETag. The read uses the default request
   * parameters and its entity body is discarded; only the response attributes are used.
   */
  private MultiMap<String, String> retrieveETagHeaders(S4HanaComposerConfiguration configuration,
                                                       S4HanaConnection connection,
                                                       S4HanaTypeParameterGroup typeParameters,
                                                       Map<String, Object> keyMap)
      throws ConnectionException {
    // The header value is cast to String and looked up under the exact key etag; when the read
    // carries no attributes, the empty DEFAULT_ATTRIBUTES headers make the lookup yield null,
    // which is then what prepareHeadersWithETag receives.
    return RequestUtils.prepareHeadersWithETag((String) SpecialistOperations.getEntityOperation
        .getEntity(configuration.getSpecialist(),
                   connection,
                   GetEntityParameterGroup.builder()
                       .withService(typeParameters.getService())
                       .withEntityType(typeParameters.getType())
                       .withExpand("")
                       .withSelect("")
                       .withKey(keyMap)
                       .build(),
                   configuration.defaultRequestParameters())
        .getAttributes()
        .orElse(DEFAULT_ATTRIBUTES)
        .getHeaders()
        .get("etag"));
  }
}
