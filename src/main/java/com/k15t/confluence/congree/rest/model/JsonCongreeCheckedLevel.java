package com.k15t.confluence.congree.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This is the object containing information about congree check.
 * <p>
 * We save the score and the time of the last check.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCongreeCheckedLevel {

    /**
     * Not part of the JSON: the profile is the map key this object is stored under, and
     * deserializeCongreeCheckedLevel copies that key in here.
     */
    @JsonIgnore
    private String profile;

    /**
     * Boxed so that an unset score is left out of the JSON by the NON_NULL inclusion.
     */
    @JsonProperty("score")
    private Double score;

    @JsonProperty("lastChecked")
    private Long lastChecked;

    public JsonCongreeCheckedLevel() {
    }

    public JsonCongreeCheckedLevel(String profile, Double score, Long lastChecked) {
        this.profile = profile;
        this.score = score;
        this.lastChecked = lastChecked;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
