package com.syntevo.shared.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the GUI library's table tooltip, on the control's own tooltip: when the pointer
 * moves onto another row, the text provider is asked for that point, and the text shown goes
 * away after the duration.
 */
public final class TableToolTip {

    private final Control control;
    private Consumer<Point> textProvider;
    private int duration;
    private int rowHeight = 1;
    private int row = -1;

    public TableToolTip(Control control) {
        this.control = control;
        control.addListener(SWT.MouseMove, event -> {
            int newRow = event.y / rowHeight;
            if (newRow != row && textProvider != null) {
                row = newRow;
                textProvider.accept(new Point(event.x, event.y));
            }
        });
        control.addListener(SWT.MouseExit, event -> {
            row = -1;
            setText(null);
        });
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setTextProvider(Consumer<Point> textProvider) {
        this.textProvider = textProvider;
    }

    public void setText(ToolTipText text) {
        String shown = text != null ? text.getText() : null;
        control.setToolTipText(shown);
        if (shown != null && duration > 0) {
            control.getDisplay().timerExec(duration, () -> {
                if (!control.isDisposed() && shown.equals(control.getToolTipText())) {
                    control.setToolTipText(null);
                }
            });
        }
    }
}
