/*
 * Serves the space tools page through a GET-only action: it sets the frontend resource path and
 * the selected tab key, then renders through the parent's index only if the user is permitted and
 * the whitelist allows the current space, and otherwise returns notpermitted.
 */
package com.k15t.confluence.congree.ui.spacetools;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.k15t.confluence.congree.services.whitelist.WhitelistManager;
import com.k15t.confluence.congree.ui.spark.ConfluenceSpaceAppAction;

public class SpaceToolsAppAction extends ConfluenceSpaceAppAction {
    private WhitelistManager whitelistManager;

    public SpaceToolsAppAction(final WhitelistManager whitelistManager) {
        this.whitelistManager = whitelistManager;
    }

    @Override
    @PermittedMethods({HttpMethod.GET})
    public String index() {
        setSparkResourcePath("/spark/space-tools-app");
        setSparkSelectedWebItemKey("k15t-congree-connector-space-tools-tab-web-item");

        // isPermitted is checked first, so the whitelist is never queried for users without
        // permission.
        if (isPermitted() && this.whitelistManager.isAllowedForSpace(getSpaceKey())) {
            return super.index();
        } else {
            return "notpermitted";
        }
    }

    @Override
    public String getTitleAsHtml() {
        return getI18n().getText("congree.plugin.name");
    }

    public String getSpaQueryString() {
        return "app=space-tools";
    }
}
