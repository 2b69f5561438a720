package bravarix;

/**
 * How files are compared: whether white space counts.
 */
public final class DiffModel {

    private boolean ignoreWhitespace;

    public boolean isIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    public void setIgnoreWhitespace(boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }
}
