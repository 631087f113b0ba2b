package com.atlassian.sal.api;

/**
 * Stand-in for SAL's kinds of URL: only absolute ones are asked for.
 */
public enum UrlMode {
    ABSOLUTE
}
