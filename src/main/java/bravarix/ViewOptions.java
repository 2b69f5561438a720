/*
 * Holds the blame window's display and analysis options behind plain getters. Only the line number
 * flag and the two highlight flags have setters here.
 */
package bravarix;

import java.nio.charset.Charset;

/**
 * The options of the blame window that the user sets.
 */
public class ViewOptions {

    private boolean showLineNumbers;
    private boolean highlightBlameChanges;
    private boolean highlightOriginChanges;
    private String encoding;
    private boolean ignoreWhitespace;
    private boolean detectMoves;
    /**
     * Author, date and SHA start shown. Message, line numbers, highlighting, whitespace ignoring
     * and move detection start off, and encoding starts null.
     */
    private boolean showAuthor = true;
    private boolean showDate = true;
    private boolean showMessage;
    private boolean showSha = true;

    public boolean isShowLineNumbers() {
        return showLineNumbers;
    }

    public void setShowLineNumbers(boolean showLineNumbers) {
        this.showLineNumbers = showLineNumbers;
    }

    public boolean isHighlightBlameChanges() {
        return highlightBlameChanges;
    }

    public void setHighlightBlameChanges(boolean highlightBlameChanges) {
        this.highlightBlameChanges = highlightBlameChanges;
    }

    public boolean isHighlightOriginChanges() {
        return highlightOriginChanges;
    }

    public void setHighlightOriginChanges(boolean highlightOriginChanges) {
        this.highlightOriginChanges = highlightOriginChanges;
    }

    /**
     * The name of the charset files are read in; null for the platform's.
     */
    public String getEncoding() {
        return encoding;
    }

    public Charset getCharset() {
        // Looks the name up on each call; Charset.forName throws when the runtime does not know
        // the name.
        return Charset.forName(encoding);
    }

    public boolean isIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    public boolean isDetectMoves() {
        return detectMoves;
    }

    public boolean isShowAuthor() {
        return showAuthor;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public boolean isShowSha() {
        return showSha;
    }
}
