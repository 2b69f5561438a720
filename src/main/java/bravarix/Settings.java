package bravarix;

/**
 * The settings a repository session is opened with.
 */
public class Settings {

    private int tabSize = 4;

    public int getTabSize() {
        return tabSize;
    }
}
