package stubs.host;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.content.SpacePropertyService;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.SynchronizationManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.EditorFormatService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.k15t.confluence.congree.ui.spacetools.SpaceToolsAppAction;
import com.k15t.vsl.base.SimpleLicenseService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.scrolltranslations.ScrollTranslations;

/**
 * Stand-in for Confluence, the host program that loads this plugin. It builds the plugin's Spring context as
 * Confluence's plugin system would: one stand-in of each host component beside the plugin's own @Named classes. Its
 * main does what Confluence does when a user opens the plugin's Space Tools tab.
 * <p>
 * Arguments: the space key, then the name of the logged-in user (none: anonymous).
 */
public class ConfluenceHost {

    static final String BASE_URL = "http://localhost:1990/confluence";

    public static AnnotationConfigApplicationContext createContext(SimpleLicenseService licenseService) throws IOException {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        Stream.of(SpacePropertyService.class, XmlEventReaderFactory.class, XmlOutputFactory.class, SynchronizationManager.class,
                DraftsTransitionHelper.class, PageManager.class, ConfluenceIndexer.class, SearchManager.class, PermissionManager.class,
                SettingsManager.class, UserAccessor.class, EditorFormatService.class, EventPublisher.class, TemplateRenderer.class,
                LoginUriProvider.class, LocaleResolver.class, TransactionTemplate.class, UserManager.class, BandanaManager.class,
                CacheManager.class, ContentEntityManager.class, ContentPropertyManager.class, ScrollTranslations.class)
            .forEach(type -> context.registerBean(type));
        context.registerBean("localeManager", LocaleManager.class);
        context.registerBean(SimpleLicenseService.class, () -> licenseService);
        context.registerBean(ApplicationProperties.class, () -> new ApplicationProperties(BASE_URL));

        // the plugin's i18n resource, as its descriptor names it
        String descriptor = IOUtils.resourceToString("/atlassian-plugin.xml", StandardCharsets.UTF_8);
        Matcher i18n = Pattern.compile("type=\"i18n\"[^>]*location=\"([^\"]+)\"").matcher(descriptor);
        i18n.find();
        context.registerBean(I18nResolver.class, () -> new I18nResolver(i18n.group(1)));

        context.scan("com.k15t.confluence.congree");
        context.refresh();
        ContainerManager.setContext(context);
        return context;
    }

    public static void main(String[] args) throws IOException {
        try (AnnotationConfigApplicationContext context = createContext(new SimpleLicenseService())) {
            AuthenticatedUserThreadLocal.set(args.length > 1 ? new ConfluenceUser(args[1]) : null);

            // Confluence calls an action through XWork's interceptors. Here the action is built
            // and called directly, so no interceptor runs and only the space key is set.
            SpaceToolsAppAction action = context.getAutowireCapableBeanFactory().createBean(SpaceToolsAppAction.class);
            action.setSpaceKey(args.length > 0 ? args[0] : null);

            System.out.println("result: " + action.index());
            System.out.println("title: " + action.getTitleAsHtml());
            System.out.println(action.getBodyAsHtml());
        }
    }
}
