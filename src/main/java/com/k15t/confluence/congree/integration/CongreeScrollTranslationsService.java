package com.k15t.confluence.congree.integration;

import com.atlassian.confluence.core.ContentEntityManager;

import jakarta.annotation.Nullable;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

import stubs.scrolltranslations.ScrollTranslations;

/**
 * Gives the content of a page, or of one of its translations in Scroll Translations, for a check.
 */
@Named
public class CongreeScrollTranslationsService {

    @Inject
    private ContentEntityManager contentEntityManager;

    @Inject
    private ScrollTranslations scrollTranslations;

    /**
     * @param language the translation's language key; <code>null</code> for the page itself.
     * @return the content as well-formed XHTML; empty when there is no such translation.
     */
    public String getEditorContent(long entityId, @Nullable String language) {
        String body = language == null
            ? contentEntityManager.getById(entityId).getBodyAsString()
            : scrollTranslations.getTranslatedBody(entityId, language);
        return XhtmlUtil.enforceValidXhtml(StringUtils.defaultString(body));
    }

    /**
     * @return the language code alone, e.g. "de" for "de-DE".
     */
    public String getAlternativeLanguageKey(String language) {
        return StringUtils.substringBefore(language, "-");
    }
}
