/*
 * Provides the shared fixture for the connector tests: one SAP OData server per test class, whose
 * port the tests read back through baseUrl(), and a new runtime per test that subclasses use to
 * get configs, connections and parameter groups. The server is started with the credentials below,
 * so runtimes built from them authenticate, and the wrong-password test relies on any other
 * password failing.
 */
package com.garletia.composer.connectors.sap.s4hana.internal;

import com.garletia.composer.connectors.sap.s4hana.internal.extension.S4HanaComposerExtension;
import com.garletia.composer.connectors.sap.s4hana.internal.operation.parameter.S4HanaTypeParameterGroup;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import stubs.mule.runtime.MuleRuntime;
import stubs.sap.server.SapODataServer;

/**
 * Starts the SAP server stand-in in-process on a free port, and the connector through the Mule runtime stand-in with
 * Basic authentication.
 */
public abstract class S4HanaTestSupport {

  protected static final String SALES_ORDERS = "API_SALES_ORDER_SRV";
  protected static final String USER = "tester";
  protected static final String PASSWORD = "test-password";
  protected static final String CLIENT_ID = "test-client";
  protected static final String CLIENT_SECRET = "test-secret";

  protected static SapODataServer server;
  protected MuleRuntime runtime;

  @BeforeClass
  public static void startServer() throws Exception {
    // With port 0 the server picks its own port, which is why every URL goes through baseUrl()
    // instead of a constant.
    server = new SapODataServer(0, USER, PASSWORD, CLIENT_ID, CLIENT_SECRET);
  }

  @AfterClass
  public static void stopServer() {
    // Runs once after the whole class, after every per-test runtime has been closed by
    // stopRuntime.
    server.stop();
  }

  @Before
  public void startRuntime() throws Exception {
    runtime = basicAuthRuntime(PASSWORD);
  }

  @After
  public void stopRuntime() {
    runtime.close();
  }

  protected static String baseUrl() {
    return "http://127.0.0.1:" + server.getPort();
  }

  /**
   * Takes the password as a parameter so that a test can build a second runtime with a wrong one;
   * the caller owns that runtime and must close it.
   */
  protected static MuleRuntime basicAuthRuntime(String password) throws Exception {
    return new MuleRuntime(S4HanaComposerExtension.class, "basic-authentication",
        Map.of("baseUrl", baseUrl(), "username", USER, "password", password));
  }

  /**
   * Builds the parameter group through the runtime, with the entity set name passed under the
   * entityType key.
   */
  protected S4HanaTypeParameterGroup type(String service, String entitySet) throws Exception {
    return runtime.create(S4HanaTypeParameterGroup.class, Map.of("service", service, "entityType", entitySet));
  }

  protected static InputStream json(String json) {
    return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
  }
}
