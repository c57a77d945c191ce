/*
 * Reordering these values changes which language a stored index means.
 */
package app.model;

/**
 * The app's languages in the order of the language screen; the ordinal is the stored index.
 */
public enum Language {
    en, cn, ar, ir
}
