package com.atlassian.xwork;

/**
 * Stand-in for XWork's HTTP methods that an action may permit.
 */
public enum HttpMethod {
    /**
     * Only GET; XWork's has more.
     */
    GET
}
