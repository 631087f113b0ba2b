/*
 * Holds only a name; Confluence's ConfluenceUser is an interface.
 */
package com.atlassian.confluence.user;

import java.util.Locale;

/**
 * Stand-in for Confluence's user.
 */
public class ConfluenceUser {

    private final String name;

    public ConfluenceUser(String name) {
        this.name = name;
    }

    public String getLowerName() {
        return name.toLowerCase(Locale.ROOT);
    }
}
