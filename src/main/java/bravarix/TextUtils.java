package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Splits text at each of the delimiter characters, keeping the delimiters as tokens when asked.
     */
    public static List<String> tokenize(String text, String delimiters, boolean returnDelimiters) {
        List<String> tokens = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters, returnDelimiters);
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens;
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    /**
     * Pads text with pad to width: on the left when align is 0, else on the right.
     */
    public static String padding(String text, int width, int align, char pad) {
        String fill = String.valueOf(pad).repeat(Math.max(0, width - text.length()));
        return align == 0 ? fill + text : text + fill;
    }

    public static String padding(String text, int width, char pad) {
        return padding(text, width, 1, pad);
    }

    /**
     * At most length characters of text from start on.
     */
    public static String truncate(String text, int start, int length) {
        return text.substring(Math.min(start, text.length()), Math.min(start + length, text.length()));
    }
}
