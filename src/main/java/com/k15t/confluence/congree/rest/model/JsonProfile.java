package com.k15t.confluence.congree.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A Congree rule set that a page can be checked against.
 */
public class JsonProfile {

    @JsonProperty
    public String name;

    public JsonProfile(String name) {
        this.name = name;
    }
}
