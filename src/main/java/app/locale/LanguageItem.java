/*
 * Immutable row data: LanguageAdapter shows the name, and shows the check when selected is true.
 * To move the check, new items must be built.
 */
package app.locale;

/**
 * One row of the language screen.
 */
public class LanguageItem {
    private final String code;
    private final String name;
    private final String label;
    private final boolean selected;

    public LanguageItem(String code, String name, String label, boolean selected) {
        this.code = code;
        this.name = name;
        this.label = label;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
