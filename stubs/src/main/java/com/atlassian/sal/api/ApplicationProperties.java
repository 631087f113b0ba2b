package com.atlassian.sal.api;

/**
 * Stand-in for SAL's application properties: the host's base URL, set when the host starts.
 */
public class ApplicationProperties {

    private final String baseUrl;

    public ApplicationProperties(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Ignores urlMode, unlike SAL.
     */
    public String getBaseUrl(UrlMode urlMode) {
        return baseUrl;
    }
}
