/*
 * Payload listing the available language keys and version ids together with one selected version
 * id, bound through public fields.
 */
package com.k15t.confluence.congree.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class JsonTableInitialData {

    @JsonProperty
    public List<String> languageKeys;

    @JsonProperty
    public List<String> versionIds;

    @JsonProperty
    public String versionId;
}
