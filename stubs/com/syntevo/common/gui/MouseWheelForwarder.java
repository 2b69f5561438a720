package com.syntevo.common.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Stand-in for the GUI library's wheel forwarding: hands the vertical wheel events of a control
 * to a handler instead of the control.
 */
public final class MouseWheelForwarder {

    private MouseWheelForwarder() {
    }

    public static void install(Control control, Consumer<Event> handler) {
        control.addListener(SWT.MouseVerticalWheel, event -> {
            handler.accept(event);
            event.doit = false;
        });
    }
}
