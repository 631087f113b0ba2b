package com.atlassian.confluence.languages;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Confluence's locale manager: each user's chosen locale, else the default one.
 */
public class LocaleManager {

    private final Map<String, Locale> userLocales = new ConcurrentHashMap<>();

    public Locale getLocale(ConfluenceUser user) {
        return user != null ? userLocales.getOrDefault(user.getLowerName(), Locale.ENGLISH) : Locale.ENGLISH;
    }

    public void setLocale(ConfluenceUser user, Locale locale) {
        userLocales.put(user.getLowerName(), locale);
    }
}
