package com.atlassian.confluence.user;

/**
 * Stand-in for Confluence's holder of the logged-in user of the current request; null is anonymous.
 */
public class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    public static ConfluenceUser get() {
        return USER.get();
    }

    public static void set(ConfluenceUser user) {
        USER.set(user);
    }
}
