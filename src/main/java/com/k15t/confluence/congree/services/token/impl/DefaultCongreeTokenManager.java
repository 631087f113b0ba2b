/*
 * Fetches OAuth2 bearer tokens by POSTing a password-grant form to the configured token URL and
 * caches the parsed JSON reply per lowercased Confluence user name for 15 minutes. getAccessToken
 * and getAccessTokenAsString read that cache, keyed by the user bound to the current thread, or
 * "anonymous" when there is none. The cache loader refuses any key other than that same user, so a
 * token is only ever fetched on behalf of the caller. Inside the loader, license failures and
 * failed HTTP exchanges surface as CacheNullElementException. getTestAccessTokenAsString skips the
 * cache entirely and returns null rather than throwing, except for LicenseException.
 */
package com.k15t.confluence.congree.services.token.impl;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.confluence.congree.integration.CacheNullElementException;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseException;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.impl.DefaultCongreeClient;

import jakarta.annotation.Nonnull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;

@Named
@Slf4j
public class DefaultCongreeTokenManager implements CongreeTokenManager {

    private final CacheManager cacheManager;
    private final ConfigurationManager configurationManager;
    private final LicenseManager licenseManager;

    private static final String CACHE_KEY_OAUTHUSERTOKEN = "com.k15t.congree.oauthusertoken.cache";
    /**
     * Values are the whole token response JSON, not just the access token string, and are keyed by
     * the user's lower name.
     */
    private Cache<String, JsonNode> oauthUserTokenCache;

    /**
     * The cache is obtained once here and bound to the loader below, which calls back into this
     * instance's _getOAuthToken and getAuthenticatedUserLowerName.
     */
    @Inject
    public DefaultCongreeTokenManager(CacheManager cacheManager, ConfigurationManager configurationManager,
        LicenseManager licenseManager) {

        this.cacheManager = cacheManager;
        this.configurationManager = configurationManager;
        this.licenseManager = licenseManager;
        // The loader runs on a cache miss in get(). The settings make the cache remote, replicated
        // by invalidation, with entries expiring 15 minutes after they are written, so each user's
        // token is fetched again after that time.
        this.oauthUserTokenCache = this.cacheManager.getCache(CACHE_KEY_OAUTHUSERTOKEN, new CacheLoader<String, JsonNode>() {
            @Override
            @Nonnull
            public JsonNode load(@Nonnull String userLowerName) {
                // Only load the oauth token for the currently authenticated user
                if (StringUtils.isBlank(userLowerName) || !StringUtils.equals(userLowerName,
                    getAuthenticatedUserLowerName())) {
                    // Throwing here makes get() fail without storing anything; for example, an
                    // anonymous caller asking for key "alice" ends up here.
                    throw new CacheNullElementException("oauth token can't be loaded for another user.");
                }

                log.debug("Attempting to load oauth token for user: " + userLowerName);

                IntegrationConfig config = configurationManager.getConfig();

                JsonNode oauthToken;
                try {
                    oauthToken = _getOAuthToken(config, userLowerName);
                } catch (LicenseException e) {
                    // A license failure becomes the same exception type as the other failures, and
                    // its message is not carried over.
                    throw new CacheNullElementException();
                }

                // _getOAuthToken returns null for non-200 replies and for request or parse errors,
                // so all of those cases land here.
                if (oauthToken == null) {
                    throw new CacheNullElementException("Unable to retrieve oauth token for user: " + userLowerName);
                }
                return oauthToken;
            }
        }, new CacheSettingsBuilder()
            .remote()
            .replicateViaInvalidation()
            .expireAfterWrite(15, TimeUnit.MINUTES)
            .build());
    }

    /**
     * Returns the parsed token reply, or null when the service answers with any status other than
     * 200 or when anything inside the HTTP block throws.
     */
    private JsonNode _getOAuthToken(IntegrationConfig config, String userLowerName) throws LicenseException {
        // validate if we are allowed to use this license
        licenseManager.validateLicense();

        // The license check runs before this block, so its LicenseException reaches the caller,
        // while anything thrown inside the block is caught below and yields null.
        try (CloseableHttpClient httpClient = DefaultCongreeClient.newHttpClient()) {

            HttpPost httpPost = new HttpPost(config.getAccessTokenUrl());
            httpPost.setHeader("Accept", "application/json");

            List<NameValuePair> params = new ArrayList<>();

            // The form fields make a password grant: the user name is the Confluence lower name
            // and the password is the configured shared secret, not the user's own password.
            params.add(new BasicNameValuePair("client_id", "CongreeWebAPI"));
            params.add(new BasicNameValuePair("scope", "webApi"));
            params.add(new BasicNameValuePair("grant_type", "password"));
            params.add(new BasicNameValuePair("congree_auth_type", "trustcms"));
            params.add(new BasicNameValuePair("username", userLowerName));
            params.add(new BasicNameValuePair("password", config.getTrustCMSSecret()));
            params.add(new BasicNameValuePair("third_party_identifier", config.getThirdPartyIdentifier()));

            httpPost.setEntity(new UrlEncodedFormEntity(params));

            log.debug("Before executing POST request to '" + config.getAccessTokenUrl() + "' – to retrieve OAuth2 bearer token.");

            HttpResponse httpResponse = httpClient.execute(httpPost);

            log.debug("Trying to authenticate user '" + userLowerName + "' – retrieving OAuth2 bearer token.");
            // The body is read before the status is checked, so an error reply is consumed but
            // then discarded.
            String result = IOUtils.toString(httpResponse.getEntity().getContent(), StandardCharsets.UTF_8);

            log.debug("Executed authentication");
            log.debug("Authentication returned status code: '" + httpResponse.getStatusLine().getStatusCode() + "'");
            log.debug("Authentication returned status reason: '" + httpResponse.getStatusLine().getReasonPhrase() + "'");

            // an error answer is no token
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }

            ObjectMapper mapper = new ObjectMapper();
            // Parses the whole 200 reply; callers look for its access_token field.
            return mapper.readTree(result);
        } catch (Exception e) {
            // Any exception from building, sending, reading or parsing the request is only logged
            // and printed, and the method then falls through to return null.
            log.debug(e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Falls back to the literal "anonymous" when no user is bound to the thread, so all anonymous
     * callers share one cache key.
     */
    private String getAuthenticatedUserLowerName() {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        return user != null ? user.getLowerName() : "anonymous";
    }

    @Override
    public JsonNode getAccessToken() {
        // The key is the calling thread's own user, which passes the loader's same-user check; a
        // failed load propagates the loader's exception instead of returning null.
        return this.oauthUserTokenCache.get(getAuthenticatedUserLowerName());
    }

    @Override
    public String getAccessTokenAsString() {
        JsonNode jsonNode = getAccessToken();

        // The loader never stores null, so jsonNode is set here; null is returned only when the
        // reply has no access_token field.
        JsonNode accessTokenNode = jsonNode.get("access_token");
        if (accessTokenNode != null) {
            return accessTokenNode.asText();
        }

        return null;
    }

    @Override
    public String getTestAccessTokenAsString(IntegrationConfig integrationConfig) throws LicenseException {
        // Uses the supplied config instead of the stored one and bypasses the cache, so the result
        // is never stored; a failed request or a missing field gives null.
        JsonNode jsonNode = _getOAuthToken(integrationConfig, getAuthenticatedUserLowerName());

        if (jsonNode != null) {
            JsonNode accessTokenNode = jsonNode.get("access_token");
            if (accessTokenNode != null) {
                return accessTokenNode.asText();
            }
        }

        return null;
    }
}
