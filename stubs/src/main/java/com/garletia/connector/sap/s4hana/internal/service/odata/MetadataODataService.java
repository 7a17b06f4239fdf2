/*
 * Stand-in for the separate SAP S/4HANA connector (the specialist), written from its callers in this repository:
 * the metadata service over a connection's OData EDM. Each Mule type is built through the overridable toMetadata.
 */
package com.garletia.connector.sap.s4hana.internal.service.odata;

import com.garletia.connector.sap.s4hana.internal.connection.S4HanaODataConnection;
import com.garletia.connector.sap.s4hana.internal.error.S4HanaErrorType;
import com.garletia.connector.sap.s4hana.internal.service.MetadataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.apache.olingo.odata2.api.edm.Edm;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntityType;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmStructuralType;
import org.apache.olingo.odata2.api.edm.EdmType;
import org.apache.olingo.odata2.api.edm.EdmTypeKind;
import org.apache.olingo.odata2.api.edm.EdmTyped;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataResolvingException;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.exception.ModuleException;

public class MetadataODataService implements MetadataService {

  private final S4HanaODataConnection connection;

  public MetadataODataService(S4HanaODataConnection connection) {
    this.connection = connection;
  }

  @Override
  public Stream<String> getServiceNames() {
    return connection.getServiceNames();
  }

  @Override
  public Edm getMetadataEdm(String service) throws ConnectionException, MetadataResolvingException {
    return connection.getEdm(service);
  }

  @Override
  public List<EdmEntitySet> getEntitySets(String service) throws ConnectionException {
    try {
      return getMetadataEdm(service).getEntitySets();
    } catch (MetadataResolvingException | EdmException e) {
      throw new ConnectionException("The entity sets of " + service + " could not be read", e);
    }
  }

  @Override
  public EdmEntitySet getEdmEntitySet(String service, String entitySet, MultiMap<String, String> headers,
                                      MultiMap<String, String> queryParams) throws ConnectionException {
    EdmEntitySet set;
    try {
      set = getMetadataEdm(service).getDefaultEntityContainer().getEntitySet(entitySet);
    } catch (MetadataResolvingException | EdmException e) {
      throw new ConnectionException("The entity sets of " + service + " could not be read", e);
    }
    if (set != null) {
      return set;
    }
    throw new ModuleException("Entity set " + entitySet + " is not in service " + service, S4HanaErrorType.NOT_FOUND);
  }

  @Override
  public MetadataType getOutputEntityMetadataType(MetadataContext context, String service, String entitySet,
                                                  MultiMap<String, String> headers, MultiMap<String, String> queryParams)
      throws MetadataResolvingException, ConnectionException {
    return entityMetadataType(context, service, entitySet, false, false);
  }

  @Override
  public MetadataType getInputEntityMetadataType(MetadataContext context, String service, String entitySet,
                                                 MultiMap<String, String> headers, MultiMap<String, String> queryParams)
      throws MetadataResolvingException, ConnectionException {
    return entityMetadataType(context, service, entitySet, false, false);
  }

  @Override
  public MetadataType getEntityMetadataType(MetadataContext context, String service, String entitySet,
                                            MultiMap<String, String> headers, MultiMap<String, String> queryParams,
                                            boolean markAllFieldsAsOptional)
      throws MetadataResolvingException, ConnectionException {
    return entityMetadataType(context, service, entitySet, false, markAllFieldsAsOptional);
  }

  @Override
  public MetadataType getEntityKeyInputMetadata(MetadataContext context, String service, String entitySet,
                                                MultiMap<String, String> headers, MultiMap<String, String> queryParams)
      throws MetadataResolvingException, ConnectionException {
    return entityMetadataType(context, service, entitySet, true, false);
  }

  private MetadataType entityMetadataType(MetadataContext context, String service, String entitySet, boolean keysOnly,
                                          boolean markAllFieldsAsOptional)
      throws MetadataResolvingException, ConnectionException {
    try {
      EdmEntityType type = getEdmEntitySet(service, entitySet, null, null).getEntityType();
      List<String> filteredFields = new ArrayList<>();
      if (keysOnly) {
        filteredFields.addAll(type.getPropertyNames());
        filteredFields.removeAll(type.getKeyPropertyNames());
      }
      BaseTypeBuilder builder = context.getTypeBuilder();
      ObjectTypeBuilder object = builder.objectType().id(type.getNamespace() + "." + type.getName());
      toMetadata(builder, object, type, filteredFields, Collections.emptyList(), markAllFieldsAsOptional);
      return object.build();
    } catch (EdmException e) {
      throw new MetadataResolvingException("The type of " + entitySet + " could not be read", FailureCode.INVALID_METADATA_KEY, e);
    }
  }

  /**
   * Adds a field to {@code parentBuilder} for each property of {@code complexType}, its key first, recursing into complex
   * properties. A field is required when it is a key property, unless {@code markAllFieldsAsOptional}.
   *
   * @param filteredFields the properties to leave out
   * @param filteredTypes the names of the property types to leave out
   */
  public void toMetadata(BaseTypeBuilder baseTypeBuilder, ObjectTypeBuilder parentBuilder, EdmStructuralType complexType,
                         List<String> filteredFields, List<String> filteredTypes, boolean markAllFieldsAsOptional) throws EdmException {
    List<String> keys = complexType instanceof EdmEntityType ? ((EdmEntityType) complexType).getKeyPropertyNames() : Collections.emptyList();
    for (String name : complexType.getPropertyNames()) {
      EdmType type = ((EdmTyped) complexType.getProperty(name)).getType();
      if (filteredFields.contains(name) || filteredTypes.contains(type.getName())) {
        continue;
      }
      ObjectFieldTypeBuilder field = parentBuilder.addField().key(name).required(!markAllFieldsAsOptional && keys.contains(name));
      if (type.getKind() == EdmTypeKind.COMPLEX) {
        toMetadata(baseTypeBuilder, field.value().objectType(), (EdmStructuralType) type, Collections.emptyList(), filteredTypes,
            markAllFieldsAsOptional);
        continue;
      }
      switch (type.getName()) {
        case "String":
        case "Guid":
          field.value(baseTypeBuilder.stringType());
          break;
        case "Boolean":
          field.value(baseTypeBuilder.booleanType());
          break;
        case "DateTime":
        case "DateTimeOffset":
          field.value(baseTypeBuilder.dateTimeType());
          break;
        case "Time":
          field.value(baseTypeBuilder.timeType());
          break;
        case "Binary":
          field.value(baseTypeBuilder.binaryType());
          break;
        default:
          field.value(baseTypeBuilder.numberType());
      }
    }
  }
}
