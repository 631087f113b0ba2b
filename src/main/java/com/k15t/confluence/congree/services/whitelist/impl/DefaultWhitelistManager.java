package com.k15t.confluence.congree.services.whitelist.impl;

import com.atlassian.bandana.BandanaManager;
import com.k15t.confluence.congree.commons.AbstractBandanaDaoHelper;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Keeps the keys of the spaces the app is allowed in, in Bandana's global context. When no list is stored, every space
 * is allowed.
 */
@Named
public class DefaultWhitelistManager extends AbstractBandanaDaoHelper<ArrayList<String>> implements WhitelistManager {

    private static final String BANDANA_KEY_WHITELIST = "com.k15t.confluence.congree.whitelist";

    @Inject
    public DefaultWhitelistManager(BandanaManager bandanaManager) {
        super(BANDANA_KEY_WHITELIST, false, bandanaManager);
    }

    @Override
    public boolean isAllowedForSpace(String spaceKey) {
        ArrayList<String> spaceKeys = loadFromGlobalContext();
        return spaceKeys == null || spaceKeys.contains(spaceKey);
    }

    @Override
    protected ArrayList<String> getDefaultValue() {
        return null;
    }
}
