/*
 * Fixed table of help texts keyed by settings field name, shared through one default instance.
 */
package bravarix;

import java.util.Map;

/**
 * The explanations the settings panel gives for its fields.
 */
public final class Hints {

    private static final Hints DEFAULT = new Hints(Map.of(
            "name", "The name these settings are known by.",
            "tabSize", "How many columns a tab character takes in the blamed texts."));

    private final Map<String, String> hints;

    private Hints(Map<String, String> hints) {
        this.hints = hints;
    }

    public static Hints getDefault() {
        return DEFAULT;
    }

    public String get(String field) {
        // Null for a field that has no text, such as any name not in the table.
        return hints.get(field);
    }
}
