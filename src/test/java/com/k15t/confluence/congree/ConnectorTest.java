/*
 * Tests the connector's own components in the stub host context, with no Congree server: stored
 * settings, license reporting, the space whitelist, recorded page checks, the space tools page and
 * the user's locale. Each test builds its context through start, with the license service it
 * needs. A bare SimpleLicenseService acts as having no license at all, and a Mockito mock as an
 * installed one. After each test, the logged-in user is cleared and the context is closed.
 */
package com.k15t.confluence.congree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.k15t.confluence.congree.commons.I18n;
import com.k15t.confluence.congree.data.PageContextManager;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.services.config.ConfigurationManager;
import com.k15t.confluence.congree.services.config.IntegrationConfig;
import com.k15t.confluence.congree.services.license.LicenseException;
import com.k15t.confluence.congree.services.license.LicenseManager;
import com.k15t.confluence.congree.services.whitelist.impl.DefaultWhitelistManager;
import com.k15t.confluence.congree.ui.spacetools.SpaceToolsAppAction;
import com.k15t.confluence.congree.utils.CongreeMappingUtils;
import com.k15t.vsl.base.SimpleLicenseService;
import com.k15t.vsl.base.exception.LicensePolicyException;
import com.k15t.vsl.base.model.License;
import com.k15t.vsl.base.model.policies.ExpirationPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.host.ConfluenceHost;

class ConnectorTest {

    /**
     * Set by start; every test calls it, because stop closes this field.
     */
    private AnnotationConfigApplicationContext context;

    private AnnotationConfigApplicationContext start(SimpleLicenseService licenseService) throws IOException {
        context = ConfluenceHost.createContext(licenseService);
        return context;
    }

    @AfterEach
    void stop() {
        AuthenticatedUserThreadLocal.set(null);
        context.close();
    }

    @Test
    void settingsAreStoredAndReadBackBehindTheRefusingLicence() throws IOException {
        // Settings are stored even though the license is refused.
        ConfigurationManager configurationManager = start(new SimpleLicenseService()).getBean(ConfigurationManager.class);
        IntegrationConfig config = CongreeMappingUtils.deserialize("{\"restApiUrl\": \"http://localhost:8095\", \"cwiUrl\": \"http://localhost:8095/cwi\","
            + " \"accessTokenUrl\": \"http://localhost:8095/connect/token\", \"trustCMSSecret\": \"s3cret\", \"thirdPartyIdentifier\": \"confluence\"}",
            IntegrationConfig.class);

        configurationManager.updateConfig(config);
        IntegrationConfig stored = configurationManager.getConfig();

        assertTrue(stored.isValid());
        // Comparing the serialised forms checks that every field survived the round trip, cwiUrl
        // included.
        assertEquals(CongreeMappingUtils.serialize(config), CongreeMappingUtils.serialize(stored));
        // The secret comes back exactly as it was given.
        assertEquals("s3cret", stored.getTrustCMSSecret());
        // validate rejects null with an exception instead of returning a message.
        assertThrows(IllegalArgumentException.class, () -> configurationManager.validate(null));
    }

    @Test
    void refusingLicenceIsReportedAsExceptionAndRestError() throws IOException {
        LicenseManager licenseManager = start(new SimpleLicenseService()).getBean(LicenseManager.class);

        // Without a license, validateLicense throws with a message for the user.
        LicenseException e = assertThrows(LicenseException.class, licenseManager::validateLicense);
        assertEquals("No license is installed for the Congree Connector.", e.getMessage());

        // The REST variant instead throws a WebApplicationException whose response carries status
        // 500 and a JSON type.
        Response response = assertThrows(WebApplicationException.class, licenseManager::validateLicenseForRestScope).getResponse();
        assertEquals(500, response.getStatus());
        assertEquals(MediaType.APPLICATION_JSON_TYPE, response.getMetadata().getFirst("Content-Type"));
        // The header value is checked exactly as the connector sets it.
        assertEquals("acrolinx-connector-license-problem", response.getMetadata().getFirst("X-Exception-Type"));

        assertFalse(licenseManager.isLicenseInstalled());
        // Without a license, isNearExpirationDate is false.
        assertFalse(licenseManager.isNearExpirationDate());
        // The management link is built on the host's base URL, which is localhost:1990/confluence
        // in this context.
        assertTrue(licenseManager.getLicenseManagementUrl().toString().startsWith("http://localhost:1990/confluence/"));
    }

    @Test
    void licenceExpiringWithinAMonthIsNearExpirationAndBrokenPoliciesAreRefused() throws Exception {
        SimpleLicenseService licenseService = mock(SimpleLicenseService.class);
        License license = mock(License.class);
        ExpirationPolicy expirationPolicy = mock(ExpirationPolicy.class);
        when(licenseService.getLicense()).thenReturn(Optional.of(license));
        when(license.getPolicy(ExpirationPolicy.class)).thenReturn(expirationPolicy);
        // Ten days ahead is within a month, so isNearExpirationDate is true.
        when(expirationPolicy.getExpiryDate()).thenReturn(new DateTime().plusDays(10));
        LicenseManager licenseManager = start(licenseService).getBean(LicenseManager.class);

        assertTrue(licenseManager.isLicenseInstalled());
        assertTrue(licenseManager.isNearExpirationDate());

        // A failing policy check becomes a LicenseException with a different message from the
        // no-license one.
        doThrow(new LicensePolicyException("expired")).when(license).validatePolicies();
        assertEquals("The license of the Congree Connector is not valid.",
            assertThrows(LicenseException.class, licenseManager::validateLicense).getMessage());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void whitelistAllowsEverySpaceUntilAListIsStored() throws IOException {
        // Nothing is stored yet, so the whitelist's null default allows every space.
        DefaultWhitelistManager whitelist = start(new SimpleLicenseService()).getBean(DefaultWhitelistManager.class);
        assertTrue(whitelist.isAllowedForSpace("HR"));

        // Once a list is stored, only the keys in it are allowed.
        whitelist.storeToGlobalContext(new ArrayList<>(List.of("DOC")));
        assertTrue(whitelist.isAllowedForSpace("DOC"));
        assertFalse(whitelist.isAllowedForSpace("HR"));

        // neither a simple type nor @Persistable
        assertThrows(IllegalArgumentException.class, () -> whitelist.storeToGlobalContext((ArrayList) new ArrayList<>(List.of(new Object()))));
        // HR is still refused, so the failed store left the DOC list in place.
        assertFalse(whitelist.isAllowedForSpace("HR"));
    }

    @Test
    void pageChecksAreKeptByLanguageAndProfile() throws IOException {
        start(new SimpleLicenseService());
        ContentEntityManager pages = context.getBean(ContentEntityManager.class);
        pages.addPage(42, "<p>Text</p>");
        PageContextManager pageContextManager = context.getBean(PageContextManager.class);

        // The page id is given as a string; a null language means the page itself, which is stored
        // under default.
        pageContextManager.update("42", null, new JsonCongreeCheckedLevel("Tech Docs", 80d, 1L));
        pageContextManager.update("42", null, new JsonCongreeCheckedLevel("Marketing", 60d, 2L));
        pageContextManager.update("42", "de-DE", new JsonCongreeCheckedLevel("Tech Docs", 50d, 3L));
        // A later Tech Docs check replaces the earlier one, score and lastChecked alike.
        pageContextManager.update("42", null, new JsonCongreeCheckedLevel("Tech Docs", 90d, 4L));

        JsonNode checks = new ObjectMapper().readTree(
            context.getBean(ContentPropertyManager.class).getTextProperty(pages.getById(42), PageContextManager.PROPERTY_KEY));
        // Two language keys remain: default and de-DE.
        assertEquals(2, checks.size());
        assertEquals(90d, checks.at("/default/checkedProfiles/Tech Docs/score").asDouble());
        assertEquals(4L, checks.at("/default/checkedProfiles/Tech Docs/lastChecked").asLong());
        // Marketing stays next to the replaced Tech Docs entry.
        assertEquals(60d, checks.at("/default/checkedProfiles/Marketing/score").asDouble());
        // The translation's Tech Docs check is kept apart from the page's own.
        assertEquals(50d, checks.at("/de-DE/checkedProfiles/Tech Docs/score").asDouble());
    }

    @Test
    void spaceToolsPageOpensForLoggedInUsersInAllowedSpacesOnly() throws IOException {
        // Only DOC is whitelisted, and nobody is logged in yet.
        start(new SimpleLicenseService()).getBean(DefaultWhitelistManager.class).storeToGlobalContext(new ArrayList<>(List.of("DOC")));
        // The permission check fails for an anonymous user.
        assertEquals("notpermitted", open("DOC").index());

        AuthenticatedUserThreadLocal.set(new ConfluenceUser("alice"));
        // Logged in now, but HR is not on the list.
        assertEquals("notpermitted", open("HR").index());

        SpaceToolsAppAction action = open("DOC");
        // Logged in and on the list, so index returns success.
        assertEquals("success", action.index());
        assertEquals("Congree Connector", action.getTitleAsHtml());
        assertTrue(action.getBodyAsHtml().startsWith("<div id=\"k15t-congree-connector-space-tools\">"));
    }

    private SpaceToolsAppAction open(String spaceKey) {
        // Created through the context's bean factory, so the action's autowired fields, such as
        // AbstractSpaceAction's I18nResolver, are filled in.
        SpaceToolsAppAction action = context.getAutowireCapableBeanFactory().createBean(SpaceToolsAppAction.class);
        // Set the way a request to the space would set it.
        action.setSpaceKey(spaceKey);
        return action;
    }

    @Test
    void remoteUserLocaleComesFromTheHostsLocaleManager() throws IOException {
        ConfluenceUser alice = new ConfluenceUser("Alice");
        // The user is set before start; the thread-local does not depend on the context.
        AuthenticatedUserThreadLocal.set(alice);
        // Stored under alice, the lower-case name, so a lookup for the thread's user finds it.
        start(new SimpleLicenseService()).getBean(LocaleManager.class).setLocale(alice, Locale.GERMAN);

        // German comes back instead of LocaleManager's English default.
        assertEquals(Locale.GERMAN, I18n.getRemoteUserLocale());
    }
}
