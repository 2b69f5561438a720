package bravarix;

/**
 * An option shown on a page: whether it shows, and its title.
 */
public interface PageOption {

    boolean isVisible();

    String getTitle();
}
