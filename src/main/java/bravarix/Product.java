/*
 * Gives the product name as a fixed string.
 */
package bravarix;

public final class Product {

    private Product() {
    }

    public static String getName() {
        return "BravaRix";
    }
}
