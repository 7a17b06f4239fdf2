/*
 * Implements S4HanaConnection without any network access, answering each call with a fixed value
 * instead of contacting an S/4HANA system. The execution service returns a one-entry SalesOrder
 * map from createEntity and getEntity, an empty Optional for total counts, and null or nothing
 * from the other operations. The metadata service advertises one service name and describes every
 * entity, function and key shape as a plain string type built from the shared typeBuilder. No
 * state changes between calls, and disconnect and validate have empty bodies, so validation never
 * fails.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.connection.provider;

import com.garletia.connector.sap.s4hana.api.ResponseAttributes;
import com.garletia.connector.sap.s4hana.internal.config.S4HanaConfig;
import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.operation.group.BatchFunctionParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.BatchQueryParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.ChangeSetParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.CustomBusinessObjectParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.DeleteEntityParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.EntityParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.FunctionParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.GetEntityParameterGroup;
import com.garletia.connector.sap.s4hana.internal.operation.group.HttpRequestParameters;
import com.garletia.connector.sap.s4hana.internal.parse.InputParser;
import com.garletia.connector.sap.s4hana.internal.parse.OutputParser;
import com.garletia.connector.sap.s4hana.internal.service.ExecutionService;
import com.garletia.connector.sap.s4hana.internal.service.MetadataService;
import com.garletia.connector.sap.s4hana.internal.service.odata.batch.request.BatchRequestManager;
import com.garletia.connector.sap.s4hana.internal.service.odata.batch.response.BatchResponseManager;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntityType;
import org.apache.olingo.odata2.api.edm.EdmType;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Has one field and no constructor logic, so each instance gets its own typeBuilder and instances
 * share nothing.
 */
public class MockedS4Connection implements S4HanaConnection {

  /**
   * Used by the metadata methods below, each of which asks it for a string type in the Java
   * metadata format, so the described types never depend on the service or entity names passed in.
   */
  private BaseTypeBuilder typeBuilder = BaseTypeBuilder.create(MetadataFormat.JAVA);

  @Override
  public ExecutionService getExecutionService() {
    // Each call creates a new anonymous ExecutionService, but it holds no fields of its own, so
    // the instances behave identically.
    return new ExecutionService() {
      @Override
      public Result<Map<String, Object>, ResponseAttributes> createEntity(String encoding, OutputParser outputParser,
                                                                          InputParser inputParser, String service, String entitySetName,
                                                                          Map<String, Object> data, MultiMap<String, String> headers,
                                                                          MultiMap<String, String> queryParams, int httpResponseTimeout)
          throws ConnectionException {
        // Ignores all inputs, including data and entitySetName, and returns an immutable
        // single-entry map SalesOrder=Mocked with no ResponseAttributes set; passed to
        // ResultUtils.toInputStreamResult it would serialize to the JSON object
        // {"SalesOrder":"Mocked"}.
        return Result.<Map<String, Object>, ResponseAttributes>builder().output(Collections.singletonMap("SalesOrder", "Mocked")).build();
      }

      @Override
      public Result<Void, ResponseAttributes> updateEntity(String encoding, InputParser inputParser, String service, String entitySetName,
                                                           Map<String, Object> data, MultiMap<String, String> headers,
                                                           MultiMap<String, String> queryParams, int httpResponseTimeout)
          throws ConnectionException {
        // Returns null instead of a Result, so a caller that reads the output or attributes of the
        // update must check for null first.
        return null;
      }

      @Override
      public Result<Void, ResponseAttributes> deleteEntity(String encoding, InputParser inputParser, String service, String entitySetName,
                                                           Map<String, Object> keyProperties, MultiMap<String, String> headers,
                                                           MultiMap<String, String> queryParams, int httpResponseTimeout)
          throws ConnectionException {
        // As with updateEntity, nothing is deleted and null is returned.
        return null;
      }

      @Override
      public Result<Map<String, Object>, ResponseAttributes> getEntity(String encoding, InputParser inputParser, OutputParser outputParser,
                                                                       GetEntityParameterGroup getEntityParameterGroup,
                                                                       MultiMap<String, String> headers, MultiMap<String, String> queryParams,
                                                                       int httpResponseTimeout)
          throws ConnectionException {
        // Returns the same canned map as createEntity whatever keys are in
        // getEntityParameterGroup, so a create followed by a get yields equal maps.
        return Result.<Map<String, Object>, ResponseAttributes>builder().output(Collections.singletonMap("SalesOrder", "Mocked")).build();
      }

      @Override
      public List<Map<String, Object>> query(String service, String entitySetName, String select, String expand, String filter, String orderBy,
                                             Integer skip, Integer top, HttpRequestParameters httpRequestParameters,
                                             OutputParser outputParser, EdmEntitySet entitySet, EdmEntityType edmEntityType)
          throws ConnectionException {
        // Null, not an empty list; iterating the result without a null check throws
        // NullPointerException.
        return null;
      }

      @Override
      public Result<Object, ResponseAttributes> executeFunction(OutputParser outputParser, String service, String functionName,
                                                                Map<String, Object> functionParameters, MultiMap<String, String> headers,
                                                                MultiMap<String, String> queryParams, int httpResponseTimeout)
          throws ConnectionException {
        // No function is invoked; the result is null rather than a Result with empty output.
        return null;
      }

      @Override
      public Optional<Integer> getTotalQueryResults(S4HanaConfig config, String service, String entitySetName, String filter, Integer skip,
                                                    Integer top, HttpRequestParameters httpRequestParameters) {
        // Empty means the total count is unknown, unlike the null returns around it; callers can
        // test isPresent without a null check.
        return Optional.empty();
      }

      @Override
      public String initiateBatch(String batchId, BatchRequestManager batchRequestManager,
                                  BatchResponseManager batchResponseManager) {
        // Returns null as the batch id and registers nothing with either manager.
        return null;
      }

      @Override
      public BulkOperationResult<Void> executeBatch(String service, String batchId, MultiMap<String, String> headers,
                                                    MultiMap<String, String> queryParams, int httpResponseTimeout,
                                                    BatchRequestManager batchRequestManager, BatchResponseManager batchResponseManager,
                                                    String encoding)
          throws ConnectionException {
        // Runs nothing and returns null, so there is no BulkOperationResult to inspect for
        // per-item outcomes.
        return null;
      }

      @Override
      public InputStream batchCreateEntity(ChangeSetParameterGroup changeSetParameterGroup,
                                           EntityParameterGroup entityParameterGroup,
                                           MultiMap<String, String> headers, MultiMap<String, String> queryParams, InputParser inputParser,
                                           BatchRequestManager batchRequestManager, BatchResponseManager batchResponseManager)
          throws ConnectionException {
        // The batch managers are not touched, so no request part is queued for a later
        // executeBatch.
        return null;
      }

      // Empty body: the update is neither queued nor checked, and no exception is thrown.
      @Override
      public void batchUpdateEntity(String encoding, ChangeSetParameterGroup changeSetParameterGroup,
                                    EntityParameterGroup entityParameterGroup,
                                    MultiMap<String, String> headers, MultiMap<String, String> queryParams,
                                    InputParser inputParser,
                                    BatchRequestManager batchRequestManager, BatchResponseManager batchResponseManager)
          throws ConnectionException {
      }

      @Override
      public InputStream batchUpsertCustomBusinessObject(String encoding, ChangeSetParameterGroup changeSetParameterGroup,
                                                         CustomBusinessObjectParameterGroup customBusinessObjectParameterGroup,
                                                         MultiMap<String, String> headers, MultiMap<String, String> queryParams,
                                                         InputParser inputParser,
                                                         BatchRequestManager batchRequestManager, BatchResponseManager batchResponseManager)
          throws ConnectionException {
        // Returns null and adds no upsert part to the batch.
        return null;
      }

      @Override
      public String createChangeSet(String batchId, String changeSetId, BatchRequestManager batchRequestManager,
                                    BatchResponseManager batchResponseManager) {
        // Returns null as the change set id and opens no change set in the managers.
        return null;
      }

      @Override
      public InputStream batchGetEntity(String encoding, InputParser inputParser, String batchId,
                                        GetEntityParameterGroup getEntityParameterGroup, MultiMap<String, String> headers,
                                        MultiMap<String, String> queryParams,
                                        BatchRequestManager batchRequestManager, BatchResponseManager batchResponseManager)
          throws ConnectionException {
        // Null stream; reading it requires a null check.
        return null;
      }

      @Override
      public InputStream batchQueryEntity(String batchId, BatchQueryParameterGroup batchQueryParameterGroup,
                                          MultiMap<String, String> headers, MultiMap<String, String> queryParams,
                                          BatchRequestManager batchRequestManager, BatchResponseManager batchResponseManager) {
        return null;
      }

      // Empty body: no delete is queued and deleteEntityParameterGroup is never read.
      @Override
      public void batchDeleteEntity(String encoding, InputParser batchInputParser,
                                    ChangeSetParameterGroup changeSetParameterGroup,
                                    DeleteEntityParameterGroup deleteEntityParameterGroup, MultiMap<String, String> headers,
                                    MultiMap<String, String> queryParams,
                                    BatchRequestManager batchRequestManager, BatchResponseManager batchResponseManager)
          throws ConnectionException {

      }

      @Override
      public InputStream batchExecuteFunction(BatchFunctionParameterGroup batchFunctionParameterGroup,
                                              FunctionParameterGroup functionParameterGroup,
                                              MultiMap<String, String> headers, MultiMap<String, String> queryParams,
                                              BatchRequestManager batchRequestManager, BatchResponseManager batchResponseManager)
          throws ConnectionException {
        // Returns null, matching the other batch operations that produce a stream.
        return null;
      }
    };
  }

  @Override
  public MetadataService getMetadataService() {
    // As with the execution service, each call creates a new anonymous MetadataService; its type
    // methods all use the outer typeBuilder field.
    return new MetadataService() {

      @Override
      public Stream<String> getServiceNames() {
        // A single-element stream; a Stream can be consumed once, but each call to getServiceNames
        // builds a new one.
        return Stream.of("API_SALES_ORDER_SRV");
      }

      @Override
      public MetadataType getOutputEntityMetadataType(MetadataContext context, String service, String singletonName,
                                                      MultiMap<String, String> headers, MultiMap<String, String> queryParams)
          throws MetadataResolvingException, ConnectionException {
        // Every entity and function shape resolves to a plain string type, so service,
        // singletonName, headers and queryParams have no effect on the metadata produced.
        return typeBuilder.stringType().build();
      }

      @Override
      public MetadataType getFunctionOutputMetadataType(MetadataContext context, String service, String functionName,
                                                        MultiMap<String, String> headers, MultiMap<String, String> queryParams)
          throws MetadataResolvingException, ConnectionException {
        return typeBuilder.stringType().build();
      }

      @Override
      public MetadataType getInputEntityMetadataType(MetadataContext context, String service, String singletonName,
                                                     MultiMap<String, String> headers, MultiMap<String, String> queryParams)
          throws MetadataResolvingException, ConnectionException {
        return typeBuilder.stringType().build();
      }

      @Override
      public MetadataType getEntityMetadataType(MetadataContext context, String service, String singletonName,
                                                MultiMap<String, String> headers, MultiMap<String, String> queryParams)
          throws MetadataResolvingException, ConnectionException {
        return typeBuilder.stringType().build();
      }

      @Override
      public MetadataType getFunctionInputMetadataType(MetadataContext context, String service, String functionName,
                                                       MultiMap<String, String> headers, MultiMap<String, String> queryParams)
          throws MetadataResolvingException, ConnectionException {
        return typeBuilder.stringType().build();
      }

      @Override
      public MetadataType getEntityKeyInputMetadata(MetadataContext context, String service, String singletonName,
                                                    MultiMap<String, String> headers, MultiMap<String, String> queryParams)
          throws MetadataResolvingException, ConnectionException {
        // Key input is also a plain string, not an object with one field per key property.
        return typeBuilder.stringType().build();
      }

      @Override
      public EdmEntitySet getEdmEntitySet(String service, String singletonName, MultiMap<String, String> headers,
                                          MultiMap<String, String> queryParams)
          throws ConnectionException {
        // No Olingo entity set is available; getEdmEntityType below returns null whatever it is
        // given, including this null.
        return null;
      }

      @Override
      public EdmEntityType getEdmEntityType(EdmEntitySet edmEntitySet) {
        return null;
      }

      @Override
      public EdmType getEdmFunctionEntityType(String service, String functionName, MultiMap<String, String> headers,
                                              MultiMap<String, String> queryParams)
          throws ConnectionException {
        // Null EdmType, so code that derives function return types from it needs a null check.
        return null;
      }
    };
  }

  /**
   * Holds no resources, so there is nothing to release, and repeated calls have no effect.
   */
  @Override
  public void disconnect() {

  }

  /**
   * Returns without throwing, so the connection always passes validation.
   */
  @Override
  public void validate() {

  }
}
