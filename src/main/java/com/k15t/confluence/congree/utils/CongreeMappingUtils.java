/*
 * Converts objects to JSON and back through one shared Jackson ObjectMapper held in a static
 * field; both methods pass Jackson's IOException on to the caller on failure.
 */
package com.k15t.confluence.congree.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.Nonnull;

import java.io.IOException;

public class CongreeMappingUtils {

    private static ObjectMapper MAPPER = new ObjectMapper();

    public static String serialize(@Nonnull final Object object) throws IOException {
        return MAPPER.writeValueAsString(object);
    }

    public static <T> T deserialize(@Nonnull final String json, final Class<T> valueType) throws IOException {
        return MAPPER.readValue(json, valueType);
    }
}
