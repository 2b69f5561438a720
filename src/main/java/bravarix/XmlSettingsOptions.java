package bravarix;

/**
 * How settings files are read.
 */
public final class XmlSettingsOptions {

    private XmlSettingsOptions() {
    }

    /**
     * Elements of unknown types are skipped, so files of newer versions still load.
     */
    public static XmlSettingsOptions defaults() {
        return new XmlSettingsOptions();
    }
}
