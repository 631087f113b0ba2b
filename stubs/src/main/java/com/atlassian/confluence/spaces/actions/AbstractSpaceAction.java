package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.sal.api.message.I18nResolver;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Stand-in for Confluence's base of actions on a space: the space key that the request sets, a permission check that
 * only asks for a logged-in user, and the plugin's i18n texts.
 */
public abstract class AbstractSpaceAction {

    private String spaceKey;

    @Autowired
    private I18nResolver i18nResolver;

    public String getSpaceKey() {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public boolean isPermitted() {
        return AuthenticatedUserThreadLocal.get() != null;
    }

    public I18NBean getI18n() {
        return i18nResolver::getText;
    }
}
