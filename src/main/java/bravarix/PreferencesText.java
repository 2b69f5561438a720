/*
 * Fixed English title and description texts for the preferences action.
 */
package bravarix;

public final class PreferencesText {
    public static String getTitle() {
        return "Preferences";
    }

    public static String getDescription() {
        return "Edit the preferences.";
    }
}
