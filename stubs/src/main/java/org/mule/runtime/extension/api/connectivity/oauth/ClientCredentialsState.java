/*
 * Stand-in for a Mule extensions API piece newer than the served Mule API 1.1.1: the state of an OAuth2 client-credentials grant.
 */
package org.mule.runtime.extension.api.connectivity.oauth;

import java.util.Optional;

public interface ClientCredentialsState {

  String getAccessToken();

  Optional<String> getExpiresIn();
}
