/*
 * Runs the connector's Spring context from ConfluenceHost against a local CongreeServer stub, so
 * tokens, profile lists and checks go over real HTTP. Before each test, the server starts with
 * four rule sets and a secret. The context then gets a license mock that reports a license,
 * settings that point at the server are stored, and alice is logged in. After each test, the user
 * is cleared, the context is closed and the server is stopped. Connection leaks are caught by
 * counting this process's open file descriptors around ten repeated calls.
 */
package com.k15t.confluence.congree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.confluence.congree.data.PageContextManager;
import com.k15t.confluence.congree.integration.CacheNullElementException;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseException;
import com.k15t.confluence.congree.services.token.CongreeTokenManager;
import com.k15t.confluence.congree.services.webapi.CongreeClient;
import com.k15t.confluence.congree.utils.CongreeMappingUtils;
import com.k15t.vsl.base.SimpleLicenseService;
import com.k15t.vsl.base.model.License;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.congree.CongreeServer;
import stubs.host.ConfluenceHost;
import stubs.scrolltranslations.ScrollTranslations;

class CongreeWebApiTest {

    private CongreeServer server;
    private AnnotationConfigApplicationContext context;

    @BeforeEach
    void start() throws IOException {
        // Insertion order matters: the profile list expected with no language follows it.
        Map<String, String> ruleSets = new LinkedHashMap<>();
        ruleSets.put("Tech Docs", "en-US");
        ruleSets.put("Marketing", "de-DE");
        // Left out of every listing the tests expect, being Congree's own rule set.
        ruleSets.put("Congree Standard", "en-US");
        // An empty language: listed when no language is given, but not under de_DE.
        ruleSets.put("Draft", "");
        // Port 0 here; the URLs in the settings use getPort instead.
        server = new CongreeServer(0, "s3cret", "confluence", ruleSets);

        SimpleLicenseService licenseService = mock(SimpleLicenseService.class);
        // A present Optional makes the connector see an installed license; the mock's own methods
        // only return defaults.
        when(licenseService.getLicense()).thenReturn(Optional.of(mock(License.class)));
        context = ConfluenceHost.createContext(licenseService);
        // Stored before any test, so the token manager and the client find the server's URLs and
        // the right secret.
        context.getBean(ConfigurationManager.class).updateConfig(config("s3cret"));
        // Tokens are kept per logged-in user, so switching to bob below forces a new token
        // request.
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("alice"));
    }

    @AfterEach
    void stop() {
        // The user lives in a thread-local, so it is cleared before the next test runs on this
        // thread.
        AuthenticatedUserThreadLocal.set(null);
        context.close();
        server.stop();
    }

    /**
     * Gives the same settings JSON to every test except for the secret; with "wrong", the server
     * refuses a token.
     */
    private IntegrationConfig config(String secret) throws IOException {
        String url = "http://localhost:" + server.getPort();
        return CongreeMappingUtils.deserialize("{\"restApiUrl\": \"" + url + "\", \"accessTokenUrl\": \"" + url + "/connect/token\", \"trustCMSSecret\": \""
            + secret + "\", \"thirdPartyIdentifier\": \"confluence\"}", IntegrationConfig.class);
    }

    @Test
    void userGetsAnAccessTokenOnceAndNoneWithAWrongSecret() throws IOException {
        CongreeTokenManager tokenManager = context.getBean(CongreeTokenManager.class);
        String token = tokenManager.getAccessTokenAsString();

        assertEquals(200, context.getBean(CongreeClient.class).doAuthenticatedGetTest(config("s3cret").getRuleSetsUrl(), token).getStatusLine().getStatusCode());
        // A second call gives the very same token, so the first one was kept rather than fetched
        // again.
        assertEquals(token, tokenManager.getAccessTokenAsString());

        // With the wrong secret, bob has no kept token, so his load is refused and surfaces as
        // CacheNullElementException.
        context.getBean(ConfigurationManager.class).updateConfig(config("wrong"));
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("bob"));
        assertThrows(CacheNullElementException.class, tokenManager::getAccessTokenAsString);
        // the refused answer is not kept as bob's token
        context.getBean(ConfigurationManager.class).updateConfig(config("s3cret"));
        assertNotNull(tokenManager.getAccessTokenAsString());
    }

    @Test
    void unsavedSettingsAreTestedBehindTheLicence() throws Exception {
        IntegrationConfig unsaved = config("s3cret");
        // The unsaved settings are passed in directly; nothing has to be stored to get a test
        // token.
        String token = context.getBean(CongreeTokenManager.class).getTestAccessTokenAsString(unsaved);
        assertNotNull(token);
        assertEquals(200, context.getBean(CongreeClient.class).doAuthenticatedGetTest(unsaved.getRuleSetsUrl(), token).getStatusLine().getStatusCode());

        context.close();
        // A bare SimpleLicenseService reports no license; stop closes this new context instead of
        // the old one.
        context = ConfluenceHost.createContext(new SimpleLicenseService());
        assertThrows(LicenseException.class, () -> context.getBean(CongreeTokenManager.class).getTestAccessTokenAsString(unsaved));
    }

    @Test
    void profilesAreListedWithoutCongreesOwnAndByLanguage() throws IOException {
        CongreeClient client = context.getBean(CongreeClient.class);

        // With no language, every rule set except Congree Standard is listed, in the server's
        // order; de_DE below still matches the de-DE rule set.
        assertEquals("[{\"name\":\"Tech Docs\"},{\"name\":\"Marketing\"},{\"name\":\"Draft\"}]", CongreeMappingUtils.serialize(client.getProfiles(null)));
        // Draft has no language settings
        assertEquals("[{\"name\":\"Marketing\"}]", CongreeMappingUtils.serialize(client.getProfiles("de_DE")));
        // each call lets go of its connections
        int open = openFiles();
        // If each call kept a connection open, ten calls would add at least ten descriptors.
        for (int i = 0; i < 10; i++) {
            client.getProfiles(null);
        }
        assertTrue(openFiles() < open + 10);

        // Congree restarted: it refuses the kept token
        int port = server.getPort();
        server.stop();
        // A new server on the same port, with a single rule set, does not know alice's kept token.
        server = new CongreeServer(port, "s3cret", "confluence", Map.of("Tech Docs", "en-US"));
        // The refused token gives an empty list, not an exception, and not the new server's one
        // rule set either.
        assertEquals("[]", CongreeMappingUtils.serialize(client.getProfiles(null)));

        context.getBean(ConfigurationManager.class).updateConfig(config("wrong"));
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("bob"));
        // Bob cannot get any token at all, and the listing is still empty.
        assertEquals("[]", CongreeMappingUtils.serialize(client.getProfiles(null)));
    }

    @Test
    void pagesAndTranslationsAreCheckedAndRecorded() throws IOException {
        ContentEntityManager pages = context.getBean(ContentEntityManager.class);
        // Page 7 has one short sentence and one of more than twenty words; page 8 is empty.
        pages.addPage(7, "<p>This sentence is short. But this one goes on and on, with one word after another, until it has far more than twenty words in it.</p>");
        pages.addPage(8, "<p></p>");
        context.getBean(ScrollTranslations.class).addTranslation(7, "de-DE", "<p>Ein kurzer Satz.</p>");
        context.getBean(ScrollTranslations.class).addTranslation(7, "ru-RU", "<p>" + "слово ".repeat(21) + "</p>");
        CongreeClient client = context.getBean(CongreeClient.class);

        // One of the two sentences passes, so the expected score is 50.
        assertEquals(50d, score(CongreeMappingUtils.serialize(client.updateScore("Tech Docs", 7, null))));
        // The de-DE body is one short sentence, so the expected score is 100.
        assertEquals(100d, score(CongreeMappingUtils.serialize(client.updateScore("Marketing", 7, "de-DE"))));
        // one sentence of 21 words, sent as it is written
        assertEquals(0d, score(CongreeMappingUtils.serialize(client.updateScore("Marketing", 7, "ru-RU"))));
        // the server knows no such rule set: an empty page is not sent to it
        assertEquals(0d, score(CongreeMappingUtils.serialize(client.updateScore("Unknown", 8, null))));
        // On a page that is not empty, the unknown rule set gives an empty result, and that result
        // is not recorded.
        assertEquals("{}", CongreeMappingUtils.serialize(client.updateScore("Unknown", 7, null)));
        int open = openFiles();
        for (int i = 0; i < 10; i++) {
            client.updateScore("Tech Docs", 7, null);
        }
        assertTrue(openFiles() < open + 10);

        // Checks are kept as one JSON text property: a language key (or default for the page
        // itself), then checkedProfiles, then the profile name.
        JsonNode checks = checks(pages, 7);
        assertEquals(50d, checks.at("/default/checkedProfiles/Tech Docs/score").asDouble());
        assertEquals(100d, checks.at("/de-DE/checkedProfiles/Marketing/score").asDouble());
        // Only Tech Docs is listed: the empty Unknown result on page 7 added no profile.
        assertEquals(1, checks.at("/default/checkedProfiles").size());
        // The zero for the empty page 8 is recorded.
        assertEquals(0d, checks(pages, 8).at("/default/checkedProfiles/Unknown/score").asDouble());
    }

    /**
     * Needs Linux's /proc; counts the descriptors this JVM holds open.
     */
    private int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    private double score(String checkedLevel) throws IOException {
        return new ObjectMapper().readTree(checkedLevel).get("score").asDouble();
    }

    /**
     * Reads a page's recorded checks from the text property that PageContextManager writes.
     */
    private JsonNode checks(ContentEntityManager pages, long pageId) throws IOException {
        return new ObjectMapper().readTree(context.getBean(ContentPropertyManager.class).getTextProperty(pages.getById(pageId), PageContextManager.PROPERTY_KEY));
    }
}
