/*
 * Returns fixed texts for the settings page, and the page title adds the product name from
 * Product.getName.
 */
package bravarix;

/**
 * The texts of the setup page.
 */
final class Messages {

    private Messages() {
    }

    static String getPageName() {
        return "settings";
    }

    static String getPanelTitle() {
        return "Settings";
    }

    static String getPageTitle() {
        return "Settings of " + Product.getName();
    }
}
