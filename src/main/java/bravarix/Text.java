package bravarix;

public final class Text {

    private Text() {
    }

    /**
     * Turns every line ending into "\n" and strips leading and trailing white space.
     */
    public static String normalize(String text) {
        return text.replace("\r\n", "\n").replace('\r', '\n').strip();
    }

    /**
     * Turns a plural noun after the count 1 into the singular: "1 hunks processed" becomes
     * "1 hunk processed".
     */
    public static String format(String text) {
        return text.replaceAll("\\b1 (\\w+)s\\b", "1 $1");
    }

    /**
     * Cuts text to at most maxLength characters, the last of them "\u2026" when it was cut.
     */
    public static String truncate(String text, int maxLength) {
        return text.length() <= maxLength ? text : text.substring(0, maxLength - 1) + "\u2026";
    }
}
