/*
 * setSparkResourcePath has to be called before index, which reads the file as UTF-8 and keeps its
 * text for getBodyAsHtml. Subclasses supply only the title, and the selected web item key is only
 * stored and handed back.
 */
package com.k15t.confluence.congree.ui.spark;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Base of the actions that open the app's single page in a space: the page's body is the <code>index.html</code> under
 * the resource path.
 */
public abstract class ConfluenceSpaceAppAction extends AbstractSpaceAction {

    private String sparkResourcePath;
    private String sparkSelectedWebItemKey;
    private String bodyAsHtml;

    public String index() {
        try {
            // Class.getResource resolves against the concrete subclass, so a path without a
            // leading slash is taken relative to that subclass's package.
            bodyAsHtml = IOUtils.toString(getClass().getResource(sparkResourcePath + "/index.html"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The IOException is wrapped unchecked, so index declares no checked exception.
            throw new UncheckedIOException(e);
        }
        return "success";
    }

    public abstract String getTitleAsHtml();

    /**
     * Null until index has run.
     */
    public String getBodyAsHtml() {
        return bodyAsHtml;
    }

    public void setSparkResourcePath(String sparkResourcePath) {
        this.sparkResourcePath = sparkResourcePath;
    }

    public String getSparkSelectedWebItemKey() {
        return sparkSelectedWebItemKey;
    }

    public void setSparkSelectedWebItemKey(String sparkSelectedWebItemKey) {
        this.sparkSelectedWebItemKey = sparkSelectedWebItemKey;
    }
}
