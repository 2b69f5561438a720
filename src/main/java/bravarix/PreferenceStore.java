/*
 * Holds named boolean preferences in memory only; a key never set reads as the default the caller
 * passes.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;

/**
 * Named boolean preferences of the user interface.
 */
public class PreferenceStore {

    private final Map<String, Boolean> values = new HashMap<>();

    public boolean getBoolean(String key, boolean defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }
}
