package bravarix;

/**
 * Something painted with theme colours.
 */
public interface Themeable {

    void applyTheme(Theme theme);
}
