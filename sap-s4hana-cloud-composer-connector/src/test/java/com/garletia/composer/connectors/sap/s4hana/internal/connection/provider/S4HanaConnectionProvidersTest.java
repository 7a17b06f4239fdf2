/*
 * Checks the connection providers against the shared server: OAuth client credentials, with a
 * token URL on the same server, must reach entity data, and Basic authentication with a wrong
 * password must fail when the connection is obtained.
 */
package com.garletia.composer.connectors.sap.s4hana.internal.connection.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.garletia.composer.connectors.sap.s4hana.internal.S4HanaTestSupport;
import com.garletia.composer.connectors.sap.s4hana.internal.extension.S4HanaComposerExtension;
import com.garletia.composer.connectors.sap.s4hana.internal.operation.S4HanaEntityOperations;

import java.util.Map;

import org.junit.Test;
import org.mule.runtime.api.connection.ConnectionException;
import stubs.mule.runtime.MuleRuntime;

public class S4HanaConnectionProvidersTest extends S4HanaTestSupport {

  @Test
  public void oauthClientCredentialsConnectionReadsEntities() throws Exception {
    try (MuleRuntime oauth = new MuleRuntime(S4HanaComposerExtension.class, "oauth2-client-credentials-authentication",
        Map.of("baseUrl", baseUrl(), "clientId", CLIENT_ID, "clientSecret", CLIENT_SECRET, "tokenUrl", baseUrl() + "/oauth/token"))) {
      // Getting exactly two rows from the business partner set shows that the OAuth-authorised
      // requests reached the data.
      assertEquals(2, oauth.readAll(new S4HanaEntityOperations().searchEntities(oauth.getConfig(),
          type("API_BUSINESS_PARTNER", "A_BusinessPartner"), null)).size());
    }
  }

  @Test
  public void wrongPasswordFailsAsAConnectionError() throws Exception {
    try (MuleRuntime wrong = basicAuthRuntime("wrong-password")) {
      // The failure is expected from getConnection, after the runtime was built without error, so
      // building a runtime does not itself log on.
      assertThrows(ConnectionException.class, wrong::getConnection);
    }
  }
}
