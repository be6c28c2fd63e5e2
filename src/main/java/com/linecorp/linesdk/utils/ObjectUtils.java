/*
 * Returns the given object, or the fallback when the object is null.
 */
package com.linecorp.linesdk.utils;

public final class ObjectUtils {
    public static <T> T defaultIfNull(T object, T defaultValue) {
        return object != null ? object : defaultValue;
    }
}
