/*
 * Builds a country-only Locale from the code and asks Java for that country's display name.
 */
package app.locale;

import java.util.Locale;

/**
 * Names of stored regions in the language the app applied.
 */
public class LocalizedStrings {

    /**
     * A country code (any case) gives that country's name in the current language.
     */
    public static String lookup(String region) {
        // trim drops stray spaces around the code; a null region throws NullPointerException.
        return new Locale("", region.trim()).getDisplayCountry();
    }
}
