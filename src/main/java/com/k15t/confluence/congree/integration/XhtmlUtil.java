package com.k15t.confluence.congree.integration;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

public class XhtmlUtil {

    /**
     * Turns HTML, even malformed, into well-formed XHTML; the same input always gives the same output.
     */
    public static String enforceValidXhtml(String html) {
        Document document = Jsoup.parseBodyFragment(html);
        document.outputSettings()
            .syntax(Document.OutputSettings.Syntax.xml)
            .escapeMode(Entities.EscapeMode.xhtml)
            .prettyPrint(false);
        return document.body().html();
    }
}
