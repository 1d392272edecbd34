package com.fr.general;

import java.util.Objects;

public class ComparatorUtils {
    /**
     * Null-safe: two nulls are equal, and null equals nothing else.
     */
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
