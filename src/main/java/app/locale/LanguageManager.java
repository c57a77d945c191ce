/*
 * Stores the chosen language as one int index in the preferences. The index is mapped to the
 * Language enum by ordinal and to a locale code through CODES, so both must keep the same order.
 */
package app.locale;

import app.model.Language;
import app.openconnect.AppContext;
import app.util.PrefsHelper;

/**
 * The chosen language, kept as its index in the language screen's list: 0 English, 1 Chinese,
 * 2 Arabic, 3 Persian. Nothing stored means English.
 */
public class LanguageManager {
    private static final String KEY_LANGUAGE_INDEX = "language_index";
    private static final String[] CODES = {"en", "zh", "ar", "fa"};

    private static PrefsHelper getStore() {
        return new PrefsHelper(AppContext.getContext());
    }

    public static int getLanguageIndex() {
        return getStore().getInt(KEY_LANGUAGE_INDEX, 0);
    }

    public static void setLanguageIndex(int index) {
        getStore().putInt(KEY_LANGUAGE_INDEX, index);
    }

    public static Language getLanguage() {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException here and in
        // getLanguageCode.
        return Language.values()[getLanguageIndex()];
    }

    // The locale code the resources are looked up with.
    public static String getLanguageCode() {
        return CODES[getLanguageIndex()];
    }
}
