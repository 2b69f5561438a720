package bravarix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The installation the program runs in.
 */
public final class Environment {

    private static final Environment INSTANCE = new Environment();

    private Environment() {
    }

    public static Environment getInstance() {
        return INSTANCE;
    }

    /**
     * Advanced mode, the system property "bravarix.advanced", offers settings for experts.
     */
    public boolean isAdvancedMode() {
        return Boolean.getBoolean("bravarix.advanced");
    }

    /**
     * The system property "bravarix.edition", else "Community".
     */
    public String getEdition() {
        return System.getProperty("bravarix.edition", "Community");
    }

    /**
     * The version of the build, from its jar manifest; "dev" when run from classes.
     */
    public String getVersion() {
        String version = Environment.class.getPackage().getImplementationVersion();
        return version != null ? version : "dev";
    }

    /**
     * The day a preview build expires, the system property "bravarix.previewExpiration" as
     * yyyy-MM-dd; null for a release.
     */
    public Date getPreviewExpiration() {
        String date = System.getProperty("bravarix.previewExpiration");
        try {
            return date != null ? new SimpleDateFormat("yyyy-MM-dd").parse(date) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The switch of the installation's system settings, the property "bravarix.systemSettings".
     */
    public static DebugFlag getSystemSettings() {
        return DebugFlags.get("bravarix.systemSettings");
    }
}
