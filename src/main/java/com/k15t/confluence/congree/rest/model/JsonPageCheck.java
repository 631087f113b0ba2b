/*
 * Request payload naming the page, language and profile for one check, bound through public
 * fields.
 */
package com.k15t.confluence.congree.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JsonPageCheck {

    @JsonProperty
    public String profileId;

    @JsonProperty
    public String languageKey;

    @JsonProperty
    public String pageId;
}
