/*
 * Holds the connection settings for the remote service and builds its endpoint URLs from
 * restApiUrl. The path constants and URL getters are excluded from JSON, so only the plain
 * settings and the valid flag are stored. Two of the paths contain a %s that the caller must fill,
 * for example with String.format.
 */
package com.k15t.confluence.congree.services.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class IntegrationConfig implements Serializable {

    private boolean valid; // flag, set via setValid()
    private String restApiUrl;
    private String cwiUrl;
    private String accessTokenUrl;
    private String trustCMSSecret;
    private String thirdPartyIdentifier;

    @JsonIgnore
    final String RULESET_URL = "/api/Settings/v1/ThirdParty/Current/AvailableRuleSets";

    @JsonIgnore
    final String LANGUAGE_URL = "/api/Settings/v1/Document/%s/LanguageSettings";

    @JsonIgnore
    final String PAGECHECK_URL = "/api/Linguistic/v1/Check?ruleSet=%s";

    public boolean isValid() {
        return valid;
    }

    /**
     * Takes no argument, so it can only turn the flag on and is not a bean setter for valid.
     */
    public void setValid() {
        this.valid = true;
    }

    public String getRestApiUrl() {
        return restApiUrl;
    }

    public String getCwiUrl() {
        return cwiUrl;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    public String getTrustCMSSecret() {
        return trustCMSSecret;
    }

    public String getThirdPartyIdentifier() {
        return thirdPartyIdentifier;
    }

    @JsonIgnore
    public String getRuleSetsUrl() {
        // Plain concatenation, so a null restApiUrl gives a string starting with "null". Because
        // each path starts with '/', a base ending in '/' gives a double slash.
        return restApiUrl + RULESET_URL;
    }

    @JsonIgnore
    public String getLanguageUrl() {
        return restApiUrl + LANGUAGE_URL;
    }

    @JsonIgnore
    public String getPageCheckUrl() {
        return restApiUrl + PAGECHECK_URL;
    }
}
