package bravarix;

import java.util.Locale;

public final class Platform {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isMacOs() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isCaseInsensitive() {
        return OS_NAME.startsWith("windows") || OS_NAME.startsWith("mac");
    }

    /**
     * File names are byte strings in the platform encoding everywhere but on Windows and macOS,
     * where they are Unicode.
     */
    public static boolean hasNativePathEncoding() {
        return !OS_NAME.startsWith("windows") && !OS_NAME.startsWith("mac");
    }
}
