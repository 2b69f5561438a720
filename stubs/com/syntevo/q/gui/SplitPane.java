package com.syntevo.q.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the GUI library's split pane, on SWT's SashForm: two children side by side
 * (SWT.HORIZONTAL) or one above the other (SWT.VERTICAL), the first taking the weight's share.
 */
public class SplitPane extends SashForm {

    private double weight = 0.5;
    // Whether the weight still waits for both children
    private boolean pending = true;

    public SplitPane(Composite parent, int style) {
        super(parent, style);
        addListener(SWT.Resize, event -> applyWeight());
    }

    public void setWeight(double weight) {
        this.weight = weight;
        this.pending = true;
        applyWeight();
    }

    /**
     * The first child's share of the space, as the user left it.
     */
    public double getWeight() {
        int[] weights = pending ? null : getWeights();
        return weights != null && weights[0] + weights[1] > 0 ? (double) weights[0] / (weights[0] + weights[1]) : weight;
    }

    private void applyWeight() {
        // The sashes are children too: the weights count the two panes alone.
        if (pending && getWeights().length == 2) {
            setWeights(new int[]{(int) Math.round(weight * 1000), (int) Math.round((1 - weight) * 1000)});
            pending = false;
        }
    }
}
