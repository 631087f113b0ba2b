/*
 * Declares client operations: scoring one entity for a profile and optional language, a
 * parameterless variant, listing profiles by optional language, and a GET with an explicit token.
 */
package com.k15t.confluence.congree.services.webapi;

import com.k15t.confluence.congree.rest.model.JsonCongreeCheckedLevel;
import com.k15t.confluence.congree.rest.model.JsonProfile;

import jakarta.annotation.Nullable;

import java.util.List;

import org.apache.http.HttpResponse;

public interface CongreeClient {

    JsonCongreeCheckedLevel updateScore(String congreeProfileId, long entityId, @Nullable String language);

    List<String> updateScore();

    List<JsonProfile> getProfiles(@Nullable String language);

    HttpResponse doAuthenticatedGetTest(String url, String token);
}
