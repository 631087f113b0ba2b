/*
 * Answers whether the app may be used in the space with the given key.
 */
package com.k15t.confluence.congree.services.whitelist;

public interface WhitelistManager {

    boolean isAllowedForSpace(String spaceKey);
}
