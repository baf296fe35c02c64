/* Stand-in for the Miveto SDK string utilities (an ad service, not rebuilt). */
package com.miveto.sdk.utils;

public final class ASVUtils {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
