/*
 * Calls a remote web API over HTTP, adding a bearer token from CongreeTokenManager to most
 * requests. updateScore fetches an entity's editor content and scores an empty page as 0 without a
 * remote call. Otherwise it POSTs the content as JSON to the configured page-check URL with the
 * profile id filled in, reads Reporting.ReleaseLevel from the reply, and records the result
 * through PageContextManager. getProfiles GETs the available rule sets. When a language is given,
 * it also GETs each rule set's language and keeps only the matches; in both cases it leaves out
 * "Congree Standard". Errors are mostly printed and turned into null or a partial result rather
 * than thrown.
 */
package com.k15t.confluence.congree.services.webapi.impl;

import com.atlassian.json.jsonorg.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.confluence.congree.data.PageContextManager;
import com.k15t.confluence.congree.integration.CongreeScrollTranslationsService;
import com.k15t.confluence.congree.integration.XhtmlUtil;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonProfile;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.CongreeClient;
import com.k15t.confluence.congree.services.webapi.model.JsonRuleSet;

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

@Named
@Slf4j
public class DefaultCongreeClient implements CongreeClient {

    /**
     * Charset name used to decode response bodies and to URL-encode values placed into URL
     * patterns.
     */
    final String UTF8 = "UTF-8";

    @Inject
    private PageContextManager pageContextManager;

    @Inject
    private CongreeScrollTranslationsService congreeScrollTranslationsService;

    @Inject
    private CongreeTokenManager congreeTokenManager;

    @Inject
    private ConfigurationManager configurationManager;

    /**
     * Each call builds a new client that takes proxy and TLS settings from JVM system properties;
     * the token manager uses it as well.
     */
    public static CloseableHttpClient newHttpClient() {
        return HttpClientBuilder.create()
            .useSystemProperties()
            .build();
    }

    /**
     * Returns the response body whatever the HTTP status is; returns null if getting the token,
     * sending the request or reading the body throws.
     */
    private String doAuthenticatedGet(String url) {
        log.debug("GET " + url);
        try (CloseableHttpClient httpClient = newHttpClient()) {
            String token = congreeTokenManager.getAccessTokenAsString();

            HttpGet httpGet = new HttpGet(url);

            httpGet.addHeader("Authorization", "bearer " + token);

            HttpResponse httpResponse = httpClient.execute(httpGet);

            return getResponseContent(httpResponse);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public HttpResponse doAuthenticatedGetTest(String url, String token) {
        try {
            HttpClient httpClient = newHttpClient();

            HttpGet httpGet = new HttpGet(url);

            httpGet.addHeader("Authorization", "bearer " + token);

            return httpClient.execute(httpGet);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the JSON body as UTF-8 with JSON Accept and Content-type headers plus the cached
     * bearer token; like doAuthenticatedGet it returns the body whatever the status is, and null
     * on any throwable.
     */
    private String doAuthenticatedPost(String url, JSONObject requestBody) {
        log.debug("POST " + url);
        try (CloseableHttpClient httpClient = newHttpClient()) {
            String token = congreeTokenManager.getAccessTokenAsString();

            HttpPost httpPost = new HttpPost(url);

            StringEntity params = new StringEntity(requestBody.toString(), StandardCharsets.UTF_8);

            httpPost.setEntity(params);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.addHeader("Authorization", "bearer " + token);

            HttpResponse httpResponse = httpClient.execute(httpPost);

            return getResponseContent(httpResponse);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the entire entity as UTF-8 and only logs the status, so error bodies are returned just
     * like successful ones; a read failure gives null.
     */
    private String getResponseContent(HttpResponse httpResponse) {
        try {
            String result = IOUtils.toString(httpResponse.getEntity().getContent(), UTF8);

            log.debug("Returned status code: '" + httpResponse.getStatusLine().getStatusCode() + "'");
            log.debug("Returned status reason: '" + httpResponse.getStatusLine().getReasonPhrase() + "'");

            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the profile id is empty or the literal string "null", or when any later
     * step throws. Otherwise it returns a level; when the reply has no Reporting node, that level
     * is the empty default and is not stored.
     */
    @Override
    public JsonCongreeCheckedLevel updateScore(String congreeProfileId, long entityId, @Nullable String language) {
        JsonCongreeCheckedLevel resultCongreeChecks = new JsonCongreeCheckedLevel();
        // make sure we don't send broken payloads to congree
        if (StringUtils.isNotEmpty(congreeProfileId) && !StringUtils.equals(congreeProfileId, "null")) {

            // Null or blank content takes the empty-page branch below.
            String content = congreeScrollTranslationsService.getEditorContent(entityId, language);

            try {

                // if page content is empty
                if (StringUtils.isBlank(content) || StringUtils.equals(content, XhtmlUtil.enforceValidXhtml("<p></p>")) ||
                    StringUtils.equals(content, XhtmlUtil.enforceValidXhtml("<p><br clear=\"none\"></br></p>"))) {
                    // A page that is blank, or holds only an empty paragraph or a paragraph with a
                    // single break after XHTML normalisation, scores 0 without a remote call and
                    // is still recorded.
                    resultCongreeChecks = new JsonCongreeCheckedLevel(congreeProfileId, 0d, System.currentTimeMillis());

                    this.pageContextManager.update(entityId + "", language, resultCongreeChecks);
                    return resultCongreeChecks;
                }

                JSONObject requestBody = createLinguisticCheckBodyRequest(content);

                // The page-check URL is a format pattern whose placeholder takes the encoded
                // profile id.
                String congreeReportUrl = this.configurationManager.getConfig().getPageCheckUrl();

                // URLEncoder does form encoding, turning spaces into +, which are then rewritten
                // to %20 for use in a path; for example, profile "My Rules" becomes "My%20Rules".
                String resultContent = doAuthenticatedPost(String.format(congreeReportUrl, URLEncoder.encode(congreeProfileId, UTF8).replace("+", "%20")), requestBody);

                ObjectMapper mapper = new ObjectMapper();

                // A null body from a failed POST makes readTree fail, and the catch below then
                // turns that into a null return.
                JsonNode jsonResultTree = mapper.readTree(resultContent);

                // check if something went wrong, if we have an error... we won't receive a reporting node, instead the
                // error message
                if (jsonResultTree.get("Reporting") != null) {
                    // A Reporting node without a ReleaseLevel field throws here and also ends in
                    // the null return.
                    Double releaseLevel = jsonResultTree.get("Reporting").get("ReleaseLevel").doubleValue();
                    log.debug("Returned release Level: '" + releaseLevel + "'");

                    resultCongreeChecks = new JsonCongreeCheckedLevel(congreeProfileId, releaseLevel, System.currentTimeMillis());

                    // Only a successful reading is stored, under the entity id as a string key
                    // together with the language.
                    this.pageContextManager.update(entityId + "", language, resultCongreeChecks);
                } else {
                    // Logs the reply's Message node, which the service sends instead of Reporting
                    // on error.
                    log.error("Returned error - release level can't be parsed due to:'" + jsonResultTree.get("Message") + "'");
                }

                return resultCongreeChecks;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds {"Xml": content, "Options": {...}} with only IncludeReporting turned on, which
     * supplies the ReleaseLevel that updateScore reads.
     */
    private JSONObject createLinguisticCheckBodyRequest(String content) {
        JSONObject requestBody = new JSONObject();

        JSONObject options = new JSONObject();
        requestBody.put("Xml", content);

        options.put("IncludeValidTerms", false);
        options.put("IncludeReporting", true);
        options.put("IncludeContextMapping", false);
        options.put("ExtractTermCandidates", false);

        requestBody.put("Options", options);

        return requestBody;
    }

    @Override
    public List<String> updateScore() {
        throw new NotImplementedException("bulk check not yet implemented!");
    }

    /**
     * Returns the profiles collected from the rule-set list; on an I/O or parse error it prints
     * the trace and returns whatever it had collected so far, possibly an empty list.
     */
    @Override
    public List<JsonProfile> getProfiles(@Nullable String language) {
        // Both URLs are read from the configuration on every call; the language URL is a pattern
        // filled with each encoded rule-set name.
        String congreeRuleSetsUrl = this.configurationManager.getConfig().getRuleSetsUrl();

        String languageUrl = this.configurationManager.getConfig().getLanguageUrl();

        List<JsonProfile> result = new ArrayList<JsonProfile>();

        // no language given, we add all existing profiles
        if (StringUtils.isEmpty(language) || StringUtils.equals(language, "null")) {
            // Without a language only the rule-set list is fetched, so this branch makes a single
            // request.
            List<String> rulesets;

            try {
                ObjectMapper objectMapper = new ObjectMapper();

                String resultCongreeRulesets = doAuthenticatedGet(congreeRuleSetsUrl);
                // Maps the reply to JsonRuleSet to read its list of available rule sets.
                JsonRuleSet jsonRuleSet = objectMapper.readValue(resultCongreeRulesets, JsonRuleSet.class);

                rulesets = jsonRuleSet.getAvailableRuleSets();

                for (String ruleset : rulesets) {

                    // exclude congree's own standard profile
                    if(!StringUtils.equalsIgnoreCase(ruleset, "Congree Standard")) {
                       result.add(new JsonProfile(ruleset));
                       log.debug("Added ruleset '" + ruleset + "'");
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // replace underscores with hyphens to have the same lang key as congree
            language = StringUtils.replace(language, "_", "-");

            // After the replacement a key such as en_US is compared as en-US.
            List<String> rulesets;

            try {
                ObjectMapper objectMapper = new ObjectMapper();

                // first get all rulesets
                String resultCongreeRulesets = doAuthenticatedGet(congreeRuleSetsUrl);
                // With a language this branch makes one extra GET per rule set, so its cost grows
                // with the number of rule sets.
                rulesets = objectMapper.readValue(resultCongreeRulesets, JsonRuleSet.class).getAvailableRuleSets();

                for (String ruleset : rulesets) {
                    // now get the ruleset's language
                    String resultCongreeLanguage = doAuthenticatedGet(String.format(languageUrl, URLEncoder.encode(ruleset, UTF8).replace("+", "%20")));

                    // path() yields a missing node instead of null, so textValue() gives null when
                    // LanguageSettings.Language is absent, and that rule set then simply does not
                    // match.
                    JsonNode root = objectMapper.readTree(resultCongreeLanguage);
                    String rulesetLanguage = root.path("LanguageSettings").path("Language").textValue();

                    log.debug("Found rulesetLanguage '" + rulesetLanguage + "'");
                    log.debug("Found ruleset '" + ruleset + "'");

                    // match language to profiles in congree
                    if (StringUtils.equals(language, rulesetLanguage) || StringUtils.equals(congreeScrollTranslationsService.getAlternativeLanguageKey(language), rulesetLanguage)) {
                        // exclude congree's own standard profile
                        if(!StringUtils.equalsIgnoreCase(ruleset, "Congree Standard")) {
                            // A rule set is kept when its language equals the normalised key or
                            // the alternative key the translations service gives for it, e.g.
                            // either en-US or that service's variant of it.
                            result.add(new JsonProfile(ruleset));
                            log.debug("Added ruleset '" + ruleset + "'");
                        }
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // The result follows the order of the service's rule-set list.
        return result;
    }
}
