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

    public SplitPane(Composite parent, int style) {
        super(parent, style);
        addListener(SWT.Resize, event -> applyWeight());
    }

    public void setWeight(double weight) {
        this.weight = weight;
        applyWeight();
    }

    /**
     * The first child's share of the space.
     */
    public double getWeight() {
        int[] weights = getChildren().length == 2 ? getWeights() : null;
        return weights != null && weights[0] + weights[1] > 0 ? (double) weights[0] / (weights[0] + weights[1]) : weight;
    }

    private void applyWeight() {
        if (getChildren().length == 2) {
            setWeights(new int[]{(int) Math.round(weight * 1000), (int) Math.round((1 - weight) * 1000)});
        }
    }
}
