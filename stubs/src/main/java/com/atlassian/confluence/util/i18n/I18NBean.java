package com.atlassian.confluence.util.i18n;

/**
 * Stand-in for Confluence's i18n bean of an action.
 */
public interface I18NBean {

    String getText(String key);
}
