/*
 * Exposes SettingsMapping's register as a public add that takes a name, a type and a factory.
 */
package bravarix;

public class MappingBuilder extends SettingsMapping {

    public void add(String name, Class<?> type, ObjectFactory factory) {
        register(name, type, factory);
    }
}
