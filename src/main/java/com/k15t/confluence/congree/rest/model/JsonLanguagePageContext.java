/*
 * Jackson reads and writes a language's key and its map from profile name to checked level as
 * "key" and "checkedProfiles"; null fields are left out and unknown properties are skipped on
 * reading.
 */
package com.k15t.confluence.congree.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * The checks of one language of a page, by profile.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLanguagePageContext {

    @JsonProperty("key")
    private String key;

    @JsonProperty("checkedProfiles")
    private Map<String, JsonCongreeCheckedLevel> checkedProfiles = new HashMap<>();


    public JsonLanguagePageContext() {
    }

    public JsonLanguagePageContext(String key, Map<String, JsonCongreeCheckedLevel> checkedProfiles) {
        this.key = key;

        // A null map leaves the empty HashMap in place, so this constructor never leaves
        // checkedProfiles null; a given map is kept as it is, not copied.
        if (checkedProfiles != null) {
            this.checkedProfiles = checkedProfiles;
        }
    }

    public String getKey() {
        return key;
    }

    public Map<String, JsonCongreeCheckedLevel> getCheckedProfiles() {
        return checkedProfiles;
    }
}
