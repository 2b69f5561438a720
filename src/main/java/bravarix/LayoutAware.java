package bravarix;

/**
 * A window whose parts are laid out side by side or one above the other.
 */
public interface LayoutAware {

    boolean isHorizontalLayout();
}
