/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the services, their EDM and the Mule metadata types of their entities.
 */
package com.garletia.connector.sap.s4hana.internal.service;

import java.util.List;
import java.util.stream.Stream;

import org.apache.olingo.odata2.api.edm.Edm;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.util.MultiMap;

public interface MetadataService {

  Stream<String> getServiceNames();

  Edm getMetadataEdm(String service) throws ConnectionException, MetadataResolvingException;

  List<EdmEntitySet> getEntitySets(String service) throws ConnectionException;

  EdmEntitySet getEdmEntitySet(String service, String entitySet, MultiMap<String, String> headers,
                               MultiMap<String, String> queryParams) throws ConnectionException;

  /** All the entity's properties, its keys required. */
  MetadataType getOutputEntityMetadataType(MetadataContext context, String service, String entitySet,
                                           MultiMap<String, String> headers, MultiMap<String, String> queryParams)
      throws MetadataResolvingException, ConnectionException;

  /** The entity's properties for an update: its keys required, the rest optional. */
  MetadataType getInputEntityMetadataType(MetadataContext context, String service, String entitySet,
                                          MultiMap<String, String> headers, MultiMap<String, String> queryParams)
      throws MetadataResolvingException, ConnectionException;

  /** The entity's properties, all of them optional when {@code markAllFieldsAsOptional}. */
  MetadataType getEntityMetadataType(MetadataContext context, String service, String entitySet,
                                     MultiMap<String, String> headers, MultiMap<String, String> queryParams,
                                     boolean markAllFieldsAsOptional)
      throws MetadataResolvingException, ConnectionException;

  /** The entity's key properties only, required. */
  MetadataType getEntityKeyInputMetadata(MetadataContext context, String service, String entitySet,
                                         MultiMap<String, String> headers, MultiMap<String, String> queryParams)
      throws MetadataResolvingException, ConnectionException;
}
