package com.atlassian.confluence.core;

/**
 * Stand-in for Confluence's content properties, kept on the page in memory.
 */
public class ContentPropertyManager {

    public String getTextProperty(ContentEntityObject entity, String key) {
        return entity.textProperties.get(key);
    }

    public void setTextProperty(ContentEntityObject entity, String key, String value) {
        entity.textProperties.put(key, value);
    }
}
