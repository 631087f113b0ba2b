/*
 * Imports host product services into the plugin's Spring context through Spring Scanner, so that
 * other beans in the plugin can inject them. Each field pairs @ComponentImport, which marks the
 * service for import, with @Inject. The class never reads its fields itself, which is why unused
 * warnings are suppressed. No method is called on it and no call order is required.
 */
package com.k15t.confluence.congree;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.content.SpacePropertyService;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.SynchronizationManager;
import com.atlassian.confluence.pages.DraftsTransitionHelper;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.EditorFormatService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.message.LocaleResolver;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.templaterenderer.TemplateRenderer;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Declares the product components that are imported via Spring Scanner.
 */
@Named
@SuppressWarnings("unused")
public class ComponentImporter {

    @ComponentImport
    @Inject
    private I18nResolver i18n;
    @ComponentImport
    @Inject
    private EditorFormatService editorFormatService;
    @ComponentImport
    @Inject
    private EventPublisher eventPublisher;
    @ComponentImport
    @Inject
    private TemplateRenderer renderer;
    @ComponentImport
    @Inject
    private PermissionManager permissionManager;
    @ComponentImport
    @Inject
    private ApplicationProperties applicationProperties;
    /**
     * Unlike most fields, this one is package-private. It and transactionTemplate both import
     * TransactionTemplate, so both receive a component of that type.
     */
    @ComponentImport
    @Inject
    TransactionTemplate restTransactionTemplate;
    @ComponentImport
    @Inject
    private ContentPropertyManager contentPropertyManager;
    @ComponentImport
    @Inject
    private ContentEntityManager contentEntityManager;
    @ComponentImport
    @Inject
    private DraftsTransitionHelper draftsTransitionHelper;
    @ComponentImport
    @Inject
    private PageManager pageManager;
    @ComponentImport
    @Inject
    private SearchManager searchManager;
    @ComponentImport
    @Inject
    private TransactionTemplate transactionTemplate;
    @ComponentImport
    @Inject
    private ConfluenceIndexer confluenceIndexer;
    /**
     * Bandana key-value storage, the same service type that AbstractBandanaDaoHelper takes in its
     * constructor to read and write XStream XML.
     */
    @ComponentImport
    @Inject
    private BandanaManager bandanaManager;
    @ComponentImport
    @Inject
    private XmlEventReaderFactory xmlEventReaderFactory;
    /**
     * The explicit name binds this import to the host bean called xmlFragmentOutputFactory rather
     * than to the default name for the type.
     */
    @ComponentImport("xmlFragmentOutputFactory")
    @Inject
    private XmlOutputFactory xmlFragmentOutputFactory;
    @ComponentImport
    @Inject
    private CacheManager cacheManager;
    @ComponentImport
    @Inject
    SettingsManager settingsManager;
    @ComponentImport
    @Inject
    private SynchronizationManager synchronizationManager;
    @ComponentImport
    @Inject
    private UserAccessor userAccessor;
    @ComponentImport
    @Inject
    private SpacePropertyService spacePropertyService;
    @ComponentImport
    @Inject
    private LoginUriProvider loginUriProvider;
    @ComponentImport
    @Inject
    private UserManager userManager;
    /**
     * Supplies request locales. I18n instead fetches a LocaleManager from the container by name.
     */
    @ComponentImport
    @Inject
    private LocaleResolver localeResolver;
}
