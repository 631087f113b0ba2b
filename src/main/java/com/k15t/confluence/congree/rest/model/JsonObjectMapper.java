/*
 * Converts check results between JSON text and maps keyed by language, and merges such maps, using
 * one shared static Jackson ObjectMapper. Merging walks the source into the target in place. A
 * language key that is new to the target is added with the source's context object. A key present
 * in both merges the per-profile checked levels, and the source wins on each profile.
 */
package com.k15t.confluence.congree.rest.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JsonObjectMapper {

    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Reads a JSON object keyed by profile and returns a value only when it has exactly one entry.
     * For example, {"p1":{"score":0.8}} yields a level with profile "p1" and score 0.8. An empty
     * object or two or more entries give null.
     */
    public static JsonCongreeCheckedLevel deserializeCongreeCheckedLevel(String pageContextString) throws IOException {
        TypeReference<HashMap<String, JsonCongreeCheckedLevel>> typeRef = new TypeReference<HashMap<String, JsonCongreeCheckedLevel>>() {};
        Map<String, JsonCongreeCheckedLevel> resultMap = mapper.readValue(pageContextString, typeRef);
        if (resultMap.size() == 1) {
            String key = resultMap.keySet().iterator().next();
            JsonCongreeCheckedLevel jsonValue = resultMap.get(key);
            // The profile field is ignored by Jackson, so the map key is the only place it can
            // come from.
            jsonValue.setProfile(key);
            return jsonValue;
        }
        return null;
    }


    public static Map<String, JsonLanguagePageContext> deserializeLanguagePageContextMap(String checkResultsAsJson) throws IOException {
        TypeReference<HashMap<String, JsonLanguagePageContext>> typeRef = new TypeReference<HashMap<String, JsonLanguagePageContext>>() {};
        return mapper.readValue(checkResultsAsJson, typeRef);
    }

    public static String serializeLanguagePageContextMap(Map<String, JsonLanguagePageContext> checkResults) throws IOException {
        return mapper.writeValueAsString(checkResults);
    }

    /**
     * A null source or target is replaced by an empty map, so a null source makes this a no-op.
     */
    public static void merge(Map<String, JsonLanguagePageContext> source, Map<String, JsonLanguagePageContext> target) {
        mergeJsonTranslatedPageMap(source != null ? source : new HashMap<>(), target != null ? target : new HashMap<>());
    }

    private static void mergeJsonTranslatedPageMap(Map<String, JsonLanguagePageContext> source, Map<String, JsonLanguagePageContext> target) {
        for (String s : source.keySet()) {
            if (target.containsKey(s)) {
                mergeJsonTranslatedPage(source.get(s), target.get(s));
            } else {
                target.put(s, source.get(s));
            }
        }
    }

    private static void mergeJsonTranslatedPage(JsonLanguagePageContext source, JsonLanguagePageContext target) {
        mergeJsonProfileCheckedLevelsMap(source.getCheckedProfiles(), target.getCheckedProfiles());
    }

    /**
     * Overwrites each profile present in the source and leaves profiles that exist only in the
     * target untouched.
     */
    private static void mergeJsonProfileCheckedLevelsMap(Map<String, JsonCongreeCheckedLevel> source, Map<String, JsonCongreeCheckedLevel> target) {
        for (String s : source.keySet()) {
            target.put(s, source.get(s));
        }
    }


    /**
     * Wraps the single context under its own key and then runs the same language-level merge as
     * the map overload.
     */
    public static void merge(JsonLanguagePageContext translatedPage, Map<String, JsonLanguagePageContext> target) {
        Map<String, JsonLanguagePageContext> source = new HashMap<>();
        source.put(translatedPage.getKey(), translatedPage);
        mergeJsonTranslatedPageMap(source, target != null ? target : new HashMap<>());
    }
}
