/*
 * Holds one shared instance of each underlying connector operation, created when the class loads,
 * so every composer operation call reuses the same objects rather than building new ones.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.operation;

import com.garletia.connector.sap.s4hana.internal.operation.CreateEntityOperation;
import com.garletia.connector.sap.s4hana.internal.operation.DeleteEntityOperation;
import com.garletia.connector.sap.s4hana.internal.operation.GetEntityOperation;
import com.garletia.connector.sap.s4hana.internal.operation.QueryOperation;
import com.garletia.connector.sap.s4hana.internal.operation.UpdateEntityOperation;

/**
 * Shared, eagerly created instances of the underlying connector operations.
 */
public class SpecialistOperations {

  /**
   * Throws so that even reflective construction fails; the class is only a holder for static
   * fields.
   */
  private SpecialistOperations() {
    throw new IllegalStateException("Cannot be instantiated");
  }

  /**
   * Public final statics: the references cannot be reassigned, and all callers share these single
   * instances.
   */
  public final static CreateEntityOperation createEntityOperation = new CreateEntityOperation();
  public final static GetEntityOperation getEntityOperation = new GetEntityOperation();
  public final static UpdateEntityOperation updateEntityOperation = new UpdateEntityOperation();
  public final static DeleteEntityOperation deleteEntityOperation = new DeleteEntityOperation();
  public final static QueryOperation queryOperation = new QueryOperation();
}
