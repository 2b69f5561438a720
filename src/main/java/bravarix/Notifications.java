/*
 * Holds the notifications being shown, in insertion order, and rebuilds every bar row from that
 * list on each change. A channel created here removes, when disposed, every notification whose
 * channel is that same object. Notifications shown before createControl are kept and appear when
 * the bar is built.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The notifications a window shows, each from a channel: a bar with a line for each, its message
 * and a Close button when it is closable.
 */
public class Notifications {

    private final List<RegistrationReminder> shown = new ArrayList<>();
    private Composite bar;

    public NotificationChannel createChannel(String name) {
        return new NotificationChannel(name, this);
    }

    /**
     * The bar of the window; it hides while there is nothing to show.
     */
    public Control createControl(Composite parent) {
        bar = new Composite(parent, SWT.NONE);
        bar.setLayout(new FillLayout(SWT.VERTICAL));
        refresh();
        return bar;
    }

    public void show(RegistrationReminder notification) {
        shown.add(notification);
        refresh();
    }

    void remove(RegistrationReminder notification) {
        // List.remove drops only the first equal entry, so a notification shown twice needs two
        // removes.
        shown.remove(notification);
        refresh();
    }

    void removeAll(NotificationChannel channel) {
        shown.removeIf(notification -> notification.getChannel() == channel);
        refresh();
    }

    private void refresh() {
        if (bar == null || bar.isDisposed()) {
            return;
        }
        // Rows are never updated in place. All of them are disposed and rebuilt from shown, so the
        // row order always matches the list.
        for (Control line : bar.getChildren()) {
            line.dispose();
        }
        for (RegistrationReminder notification : shown) {
            Composite line = new Composite(bar, SWT.NONE);
            line.setLayout(new RowLayout());
            new Label(line, SWT.NONE).setText(notification.getMessage());
            if (notification.isClosable()) {
                Button close = new Button(line, SWT.PUSH);
                close.setText("Close");
                // Closing is left to the notification. This class only drops a notification from
                // the bar through remove or removeAll.
                close.addListener(SWT.Selection, event -> notification.close());
            }
        }
        bar.setVisible(!shown.isEmpty());
        // Laying out the parent and all its descendants gives the bar's space back when it hides
        // and makes room when rows are added.
        bar.getParent().layout(true, true);
    }
}
