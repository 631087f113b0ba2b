/*
 * Declares a contract for getting an access token as a JSON tree or as a string, and a test fetch
 * against a supplied IntegrationConfig.
 */
package com.k15t.confluence.congree.services.token;

import com.fasterxml.jackson.databind.JsonNode;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseException;

public interface CongreeTokenManager {

    JsonNode getAccessToken();

    String getAccessTokenAsString();

    String getTestAccessTokenAsString(IntegrationConfig integrationConfig) throws LicenseException;
}
