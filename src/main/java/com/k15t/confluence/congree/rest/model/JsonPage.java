/*
 * JSON model of one page: its id, version id, last-modified time and per-language check contexts,
 * which are serialized under "languages". Null fields are left out when writing, and unknown
 * properties are skipped when reading.
 */
package com.k15t.confluence.congree.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPage {

    @JsonProperty("id")
    private String id;

    @JsonProperty("versionId")
    private String versionId;

    @JsonProperty("languages")
    private Map<String, JsonLanguagePageContext> pageContexts = new HashMap<>();

    @JsonProperty("lastModified")
    private Long lastModified;


    public JsonPage() {
    }

    /**
     * A null map keeps the empty default, so addLanguage can always put into pageContexts. A
     * non-null map is stored as given, not copied.
     */
    public JsonPage(String id, Map<String, JsonLanguagePageContext> pageContexts, String versionId, Long lastModified) {
        this.id = id;
        this.versionId = versionId;
        this.lastModified = lastModified;

        if (pageContexts != null) {
            this.pageContexts = pageContexts;
        }
    }

    /**
     * Adds one language context, replacing any existing context with the same key.
     */
    public void addLanguage(JsonLanguagePageContext language) {
        pageContexts.put(language.getKey(), language);
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionId() {
        return versionId;
    }

}
