package bravarix;

/**
 * Settings that cannot be written or read as their mapping says.
 */
public class SettingsException extends Exception {

    public SettingsException(String message) {
        super(message);
    }
}
