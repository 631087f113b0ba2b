package stubs.scrolltranslations;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Scroll Translations, K15t's translation app: the translated bodies of pages, kept in memory.
 */
public class ScrollTranslations {

    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    public String getTranslatedBody(long pageId, String languageKey) {
        return bodies.get(pageId + "/" + languageKey);
    }

    public void addTranslation(long pageId, String languageKey, String body) {
        bodies.put(pageId + "/" + languageKey, body);
    }
}
