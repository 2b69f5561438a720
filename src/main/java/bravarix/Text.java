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
}
