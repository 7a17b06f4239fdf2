/*
 * A Mule polling source whose poll callback gives the runtime one JSON sales order item per poll,
 * typed by EntityOutputMetadataResolver and emitted as application/json. The runtime drives the
 * lifecycle: doStart opens a connection through the injected provider and keeps it in a field, and
 * doStop hands that same object back to the provider, so doStart must run before doStop. Each poll
 * wraps the JSON bytes in a ByteArrayInputStream. When the runtime refuses an item it calls
 * onRejectedItem, which relies on that stream type to log the content at debug level.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.source;

import com.garletia.connector.sap.s4hana.internal.connection.S4HanaConnection;
import com.garletia.connector.sap.s4hana.internal.metadata.output.EntityOutputMetadataResolver;
import com.garletia.connector.sap.s4hana.internal.operation.group.TypeParameterGroup;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.ZonedDateTime;

import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyId;
import org.mule.runtime.extension.api.annotation.metadata.MetadataScope;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DisplayName("On New or Updated Entity")
@Alias("on-new-or-updated-listener")
@MediaType(value = MediaType.APPLICATION_JSON)
@MetadataScope(outputResolver = EntityOutputMetadataResolver.class)
public class OnNewOrUpdatedEntity extends PollingSource<InputStream,Void> {

    /**
     * Shared by all instances; only onRejectedItem writes to it, and only at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger(OnNewOrUpdatedEntity.class);

    /**
     * Injected by the runtime; the source opens and closes its own connection through this
     * provider.
     */
    @Connection
    private ConnectionProvider<S4HanaConnection> connectionProvider;
    /**
     * Holds the connection from doStart until doStop, and stays null before doStart has run.
     */
    private S4HanaConnection connection;

    /**
     * Entity selection parameters, shown as one group and marked as the metadata key that the
     * runtime passes to the metadata resolvers.
     */
    @ParameterGroup(name = "Entity Parameters")
    @MetadataKeyId
    TypeParameterGroup typeParameterGroup;

    @Override
    protected void doStart() throws MuleException {
        // Any exception from connect leaves the field unset and propagates out of doStart to the
        // runtime.
        connection = connectionProvider.connect();
    }

    @Override
    protected void doStop() {
        // Releases the object stored by doStart; if doStart never set it, null is what gets passed
        // to the provider.
        connectionProvider.disconnect(connection);
    }

    @Override
    public void onRejectedItem(Result result, SourceCallbackContext callbackContext){
        // The guard skips reading and converting the stream when debug is off, so the output is
        // consumed only when it will actually be logged.
        if (log.isDebugEnabled()){
            // The cast holds because poll always builds its result output as a
            // ByteArrayInputStream; any other stream type would throw ClassCastException here.
            InputStream resultStream = ((ByteArrayInputStream) result.getOutput());
            // Reading the stream moves it to its end, so the content cannot be read again from the
            // same stream afterward.
            log.debug("Result with content '{}' was rejected.", IOUtils.toString(resultStream));
        }
    }

    // Emits a fixed sample sales order on every poll
    @Override
    public void poll(PollContext<InputStream, Void> pollContext) {
        // The JSON is one flat object keyed by field name, holding strings, numbers, booleans and
        // nulls; SalesOrder is also the field that the input resolvers in this connector mark as
        // required.
        String exampleJson = "{\n" +
        "        \"AdditionalValueDays\": \"0\",\n" +
        "        \"CreationDate\": \"2022-11-23\",\n" +
        "        \"SenderBusinessSystemName\": \"\",\n" +
        "        \"OverallSDDocReferenceStatus\": \"\",\n" +
        "        \"ContractAccount\": \"\",\n" +
        "        \"ExternalDocLastChangeDateTime\": null,\n" +
        "        \"CreatedByUser\": \"CC0000000014\",\n" +
        "        \"BillingDocumentDate\": \"2022-11-23\",\n" +
        "        \"PriceDetnExchangeRate\": 1.00000,\n" +
        "        \"OverallTotalDeliveryStatus\": \"\",\n" +
        "        \"SalesDistrict\": \"\",\n" +
        "        \"TransactionCurrency\": \"USD\",\n" +
        "        \"CustomerPurchaseOrderDate\": null,\n" +
        "        \"OverallOrdReltdBillgStatus\": \"\",\n" +
        "        \"PriceListType\": \"\",\n" +
        "        \"FixedValueDate\": null,\n" +
        "        \"TaxDepartureCountry\": \"\",\n" +
        "        \"ShippingCondition\": \"01\",\n" +
        "        \"IncotermsTransferLocation\": \"Location B\",\n" +
        "        \"IncotermsVersion\": \"\",\n" +
        "        \"HeaderBillingBlockReason\": \"\",\n" +
        "        \"SalesGroup\": \"\",\n" +
        "        \"SalesOrder\": \"76101\",\n" +
        "        \"AccountingExchangeRate\": 0.00000,\n" +
        "        \"CustomerTaxClassification3\": \"\",\n" +
        "        \"CustomerTaxClassification4\": \"\",\n" +
        "        \"CustomerTaxClassification5\": \"\",\n" +
        "        \"ShippingType\": \"\",\n" +
        "        \"CustomerTaxClassification6\": \"\",\n" +
        "        \"CustomerTaxClassification7\": \"\",\n" +
        "        \"DeliveryBlockReason\": \"\",\n" +
        "        \"CustomerTaxClassification8\": \"\",\n" +
        "        \"OrganizationDivision\": \"00\",\n" +
        "        \"CustomerTaxClassification9\": \"\",\n" +
        "        \"ReferenceSDDocumentCategory\": \"\",\n" +
        "        \"CustomerAccountAssignmentGroup\": \"01\",\n" +
        "        \"CustomerGroup\": \"01\",\n" +
        "        \"TotalBlockStatus\": \"\",\n" +
        "        \"SalesDocApprovalStatus\": \"\",\n" +
        "        \"PurchaseOrderByShipToParty\": \"\",\n" +
        "        \"IncotermsClassification\": \"EXW\",\n" +
        "        \"TotalCreditCheckStatus\": \"\",\n" +
        "        \"PricingDate\": \"2022-11-23\",\n" +
        "        \"VATRegistrationCountry\": \"\",\n" +
        "        \"PaymentMethod\": \"\",\n" +
        "        \"CustomerPriceGroup\": \"\",\n" +
        "        \"YY1_ArrangementTimesta_SDH\": null,\n" +
        "        \"YY1_SME_MORDERID_SDH_SDH\": \"\",\n" +
        "        \"DistributionChannel\": \"10\",\n" +
        "        \"OverallSDProcessStatus\": \"\",\n" +
        "        \"SoldToParty\": \"17100001\",\n" +
        "        \"TotalNetAmount\": 0.00,\n" +
        "        \"BillingPlan\": \"\",\n" +
        "        \"DeliveryDateTypeRule\": \"\",\n" +
        "        \"SalesOrderType\": \"OR\",\n" +
        "        \"OverallSDDocumentRejectionSts\": \"\",\n" +
        "        \"AdditionalCustomerGroup1\": \"\",\n" +
        "        \"SalesOrderApprovalReason\": \"\",\n" +
        "        \"AdditionalCustomerGroup3\": \"\",\n" +
        "        \"AdditionalCustomerGroup2\": \"\",\n" +
        "        \"AdditionalCustomerGroup5\": \"\",\n" +
        "        \"SalesOrderDate\": \"2022-11-23\",\n" +
        "        \"AdditionalCustomerGroup4\": \"\",\n" +
        "        \"CompleteDeliveryIsDefined\": false,\n" +
        "        \"CustomerTaxClassification1\": \"\",\n" +
        "        \"CustomerTaxClassification2\": \"\",\n" +
        "        \"OverallDeliveryStatus\": \"\",\n" +
        "        \"ServicesRenderedDate\": null,\n" +
        "        \"IncotermsLocation2\": \"\",\n" +
        "        \"IncotermsLocation1\": \"Location B\",\n" +
        "        \"AssignmentReference\": \"\",\n" +
        "        \"SlsDocIsRlvtForProofOfDeliv\": false,\n" +
        "        \"PurchaseOrderByCustomer\": \"Something?\",\n" +
        "        \"YY1_ArrangementTime_SDH\": \"00:00:00\",\n" +
        "        \"SalesOrganization\": \"1710\",\n" +
        "        \"AccountingDocExternalReference\": \"\",\n" +
        "        \"CustomerPurchaseOrderSuplmnt\": \"\",\n" +
        "        \"SalesOffice\": \"\",\n" +
        "        \"YY1_ArrangementDate_SDH\": null,\n" +
        "        \"CustomerPurchaseOrderType\": \"\",\n" +
        "        \"ExternalDocumentID\": \"\",\n" +
        "        \"CustomerPaymentTerms\": \"0004\",\n" +
        "        \"ReferenceSDDocument\": \"\",\n" +
        "        \"LastChangeDate\": null,\n" +
        "        \"SDDocumentReason\": \"\",\n" +
        "        \"RequestedDeliveryDate\": \"2022-11-23\",\n" +
        "        \"LastChangeDateTime\": \"2022-11-23T11:43:57.223\",\n" +
        "        \"YY1_SME_MORDERID_MFG_SDH\": \"\"\n" +
        "    }";

        // Each item carries the constant id and the current time as its watermark, so the id
        // repeats on every poll while the watermark keeps rising, and items the runtime refuses
        // come back through onRejectedItem. getBytes encodes with the platform default charset,
        // and each poll makes a new stream, so reading one poll's output does not drain the next.
        pollContext.accept(pollItem -> pollItem
            .setId("123")
            .setWatermark(ZonedDateTime.now())
            .setResult(Result.<InputStream, Void>builder().output(new ByteArrayInputStream(exampleJson.getBytes())).build())
        );
    }
}
