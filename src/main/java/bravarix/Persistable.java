package bravarix;

/**
 * An object that writes itself to settings and reads itself back.
 */
public interface Persistable {

    void write(SettingsWriter writer) throws SettingsException;

    void read(SettingsReader reader) throws SettingsException;
}
