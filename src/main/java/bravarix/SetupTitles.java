/*
 * Builds the setup title by putting "Setup" before the product name.
 */
package bravarix;

final class SetupTitles {

    public static String getSetupTitle() {
        return "Setup " + Product.getName();
    }
}
