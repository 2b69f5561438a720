/*
 * Parses search texts into queries and caches each one under its raw text.
 */
package bravarix;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parses search texts into queries of white-space separated terms, keeping the latest ones.
 */
public final class QueryFactory {

    private final boolean ignoreCase;
    private final Map<String, Query> parsed;

    QueryFactory(boolean ignoreCase, CachePolicy policy) {
        this.ignoreCase = ignoreCase;
        // An access-ordered map that drops the least recently used query once more than the
        // policy's size are held.
        this.parsed = new LinkedHashMap<>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Query> eldest) {
                return size() > policy.size;
            }
        };
    }

    public Query parse(String text) {
        return parsed.computeIfAbsent(text, key -> {
            String terms = ignoreCase ? key.toLowerCase(Locale.ROOT) : key;
            // Trims and splits on white space; e.g. "  foo  bar " gives the terms foo and bar. A
            // blank text gives one empty term, which matches any text.
            return new Query(List.of(terms.trim().split("\\s+")), ignoreCase);
        });
    }
}
