/*
 * Static presence checks for strings, collections and objects, plus a random UUID string.
 */
package com.ralvanix.util;

import java.util.Collection;
import java.util.UUID;

public class TGUtil {

    public static boolean hasValue(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean hasValue(Collection<?> value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Any non-null object counts, so a String or Collection whose static type is Object picks this
     * overload and counts even when empty.
     */
    public static boolean hasValue(Object value) {
        return value != null;
    }

    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
