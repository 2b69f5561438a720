package bravarix;

import java.util.HashMap;
import java.util.Map;

/**
 * The names settings objects are written under, and how to create them when read.
 */
public class SettingsMapping {

    private final Map<Class<?>, String> names = new HashMap<>();
    private final Map<String, ObjectFactory> factories = new HashMap<>();

    protected void register(String name, Class<?> type, ObjectFactory factory) {
        names.put(type, name);
        factories.put(name, factory);
    }

    String nameOf(Object value) throws SettingsException {
        String name = names.get(value.getClass());
        if (name == null) {
            throw new SettingsException("No mapping for " + value.getClass().getName());
        }
        return name;
    }

    /**
     * Null for a name the mapping does not know.
     */
    Object create(String name) {
        ObjectFactory factory = factories.get(name);
        return factory != null ? factory.create() : null;
    }
}
