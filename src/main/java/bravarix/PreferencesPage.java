package bravarix;

/**
 * A page of the preferences.
 */
public enum PreferencesPage {
    GENERAL("General");

    private final String title;

    PreferencesPage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
