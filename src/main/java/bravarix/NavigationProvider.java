package bravarix;

/**
 * The element last selected in a panel, which the window navigates to.
 */
public final class NavigationProvider {

    private Object target;

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }
}
