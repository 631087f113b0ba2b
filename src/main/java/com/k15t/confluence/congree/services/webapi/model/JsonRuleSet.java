/*
 * Jackson fills this from Congree's rule set reply, keeping only the names in AvailableRuleSets
 * and skipping every other field.
 */
package com.k15t.confluence.congree.services.webapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Congree's answer to the rule set URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonRuleSet {

    /**
     * Starts empty, so a reply without this field gives an empty list.
     */
    @JsonProperty("AvailableRuleSets")
    private List<String> availableRuleSets = new ArrayList<>();

    public List<String> getAvailableRuleSets() {
        return availableRuleSets;
    }
}
