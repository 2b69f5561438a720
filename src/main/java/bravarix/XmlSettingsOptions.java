package bravarix;

/**
 * How settings files are read.
 */
public final class XmlSettingsOptions {

    final boolean skipUnknown;

    private XmlSettingsOptions(boolean skipUnknown) {
        this.skipUnknown = skipUnknown;
    }

    /**
     * Elements of unknown types are skipped, so files of newer versions still load.
     */
    public static XmlSettingsOptions defaults() {
        return new XmlSettingsOptions(true);
    }
}
