package com.atlassian.sal.api.message;

import java.util.ResourceBundle;

/**
 * Stand-in for SAL's i18n resolver: reads the plugin's i18n file; a missing key answers with the key itself.
 */
public class I18nResolver {

    private final ResourceBundle bundle;

    public I18nResolver(String baseName) {
        this.bundle = ResourceBundle.getBundle(baseName);
    }

    public String getText(String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }
}
