/*
 * Static holder: getCountry returns null until useDefaultCountry copies the system locale's
 * country code, and a later locale change shows only after another call.
 */
package com.welrador.zinny.util;

import java.util.Locale;

/**
 * The country that the SDK reports: the system locale's, taken by useDefaultCountry.
 */
public final class LocaleUtil {

    private static String country = null;

    private LocaleUtil() {
    }

    public static void useDefaultCountry() {
        country = Locale.getDefault().getCountry();
    }

    public static String getCountry() {
        return country;
    }
}
