package bravarix;

/**
 * The user interface configuration of the application, kept with the UI settings; it holds
 * nothing of its own yet.
 */
public class UiConfiguration implements Persistable {

    @Override
    public void write(SettingsWriter writer) throws SettingsException {
    }

    @Override
    public void read(SettingsReader reader) throws SettingsException {
    }
}
