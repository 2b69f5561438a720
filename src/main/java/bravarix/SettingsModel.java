package bravarix;

/**
 * The settings of a window as its commands see them; the blame window asks nothing of it.
 */
public final class SettingsModel {

    public SettingsModel(Settings settings) {
    }
}
