package com.valneza.dudegenie.util;

public class StringUtils {

    /**
     * True when the text is neither null nor empty; the text "null" counts as valid.
     */
    public static boolean isStringValid(String s) {
        // A string of only spaces also counts as valid.
        return s != null && !s.isEmpty();
    }
}
