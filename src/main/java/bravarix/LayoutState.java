package bravarix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The layout of a blame window: whether its parts are side by side, the weight of its split and
 * the state of its panels. Attached to a window, its orientation is the window's, and refresh
 * tells the controls that follow it.
 */
public class LayoutState {

    private final LayoutAware view;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private boolean horizontal;
    private double splitWeight = 0.7;
    private String panelState;

    public LayoutState(LayoutAware view) {
        this.view = view;
    }

    public boolean isHorizontal() {
        return view != null ? view.isHorizontalLayout() : horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public double getSplitWeight() {
        return splitWeight;
    }

    public void setSplitWeight(double splitWeight) {
        this.splitWeight = splitWeight;
    }

    public String getPanelState() {
        return panelState;
    }

    public void setPanelState(String panelState) {
        this.panelState = panelState;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void refresh() {
        listeners.forEach(Runnable::run);
    }
}
