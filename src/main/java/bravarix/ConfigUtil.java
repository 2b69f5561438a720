package bravarix;

/**
 * Reads configuration values from the system properties.
 */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    public static boolean readBoolean(String key, boolean defaultValue) {
        String value = System.getProperty(key);
        return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }

    /**
     * A value that is not a number, or lies outside min to max, gives the default.
     */
    public static int readInt(String key, int min, int max, int defaultValue) {
        String value = System.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            int result = Integer.parseInt(value.trim());
            return result >= min && result <= max ? result : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
