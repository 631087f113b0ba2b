package com.atlassian.confluence.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Confluence's page: its body in storage format and its text properties.
 */
public class ContentEntityObject {

    private final String body;
    final Map<String, String> textProperties = new ConcurrentHashMap<>();

    public ContentEntityObject(String body) {
        this.body = body;
    }

    public String getBodyAsString() {
        return body;
    }
}
