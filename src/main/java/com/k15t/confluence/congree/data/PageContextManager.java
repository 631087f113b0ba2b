/*
 * Keeps one JSON text per page, a map from language key to that language's checked profiles.
 * update parses the stored text, passes it with a context holding only the new level to
 * JsonObjectMapper.merge, then stores the map again.
 */
package com.k15t.confluence.congree.data;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonLanguagePageContext;
import com.k15t.confluence.congree.rest.model.JsonObjectMapper;

import jakarta.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;

/**
 * Records the checks of a page in a content property, by language and profile.
 */
@Named
public class PageContextManager {

    /**
     * Checks stored under any other key are never read by update.
     */
    public static final String PROPERTY_KEY = "com.k15t.confluence.congree.checks";

    /** The key of the page's own language. */
    public static final String PAGE_LANGUAGE_KEY = "default";

    @Inject
    private ContentEntityManager contentEntityManager;

    @Inject
    private ContentPropertyManager contentPropertyManager;

    /**
     * pageId must be a decimal long; anything else makes Long.parseLong throw
     * NumberFormatException before the property is read.
     */
    public void update(String pageId, @Nullable String language, JsonCongreeCheckedLevel checkedLevel) throws IOException {
        ContentEntityObject page = contentEntityManager.getById(Long.parseLong(pageId));
        String checksAsJson = contentPropertyManager.getTextProperty(page, PROPERTY_KEY);

        // A missing, empty or whitespace-only property starts from an empty map, so a page's first
        // check needs no stored text.
        Map<String, JsonLanguagePageContext> checks = StringUtils.isBlank(checksAsJson)
            ? new HashMap<>()
            : JsonObjectMapper.deserializeLanguagePageContextMap(checksAsJson);

        Map<String, JsonCongreeCheckedLevel> checkedProfiles = new HashMap<>();
        checkedProfiles.put(checkedLevel.getProfile(), checkedLevel);
        // A null language is stored under PAGE_LANGUAGE_KEY, so null becomes "default" while "de"
        // stays "de".
        JsonObjectMapper.merge(new JsonLanguagePageContext(StringUtils.defaultString(language, PAGE_LANGUAGE_KEY), checkedProfiles), checks);

        // The whole map is written back, so whatever merge left in it for other languages is kept.
        contentPropertyManager.setTextProperty(page, PROPERTY_KEY, JsonObjectMapper.serializeLanguagePageContextMap(checks));
    }
}
