package com.atlassian.confluence.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Confluence's content store, kept in memory; the host adds the pages.
 */
public class ContentEntityManager {

    private final Map<Long, ContentEntityObject> pages = new ConcurrentHashMap<>();

    public ContentEntityObject getById(long id) {
        return pages.get(id);
    }

    public void addPage(long id, String body) {
        pages.put(id, new ContentEntityObject(body));
    }
}
