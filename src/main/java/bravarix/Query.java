/*
 * Matches text that contains every term as a substring; when case is ignored, the text is
 * lowercased before the check.
 */
package bravarix;

import java.util.List;
import java.util.Locale;

/**
 * A parsed search: text matches when it contains every term.
 */
public final class Query {

    private final List<String> terms;
    private final boolean ignoreCase;

    Query(List<String> terms, boolean ignoreCase) {
        this.terms = terms;
        this.ignoreCase = ignoreCase;
    }

    public boolean matches(String text) {
        // Terms are compared as given, so with ignoreCase they must already be lowercase, as
        // QueryFactory makes them.
        String haystack = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        for (String term : terms) {
            if (!haystack.contains(term)) {
                return false;
            }
        }
        return true;
    }
}
