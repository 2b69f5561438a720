package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A search field: Enter selects the next occurrence of its text in the text view that last had
 * the focus, and tells on the channel when there is none; when the finder's list had the focus
 * last, the finder selects the next row that matches.
 */
public final class SearchBar {

    private final Notifications notifications;
    private final NotificationChannel channel;
    private Text field;
    private Control target;
    private Finder finder;

    public SearchBar(Notifications notifications, NotificationChannel channel) {
        this.notifications = notifications;
        this.channel = channel;
    }

    public SearchBar getView() {
        return this;
    }

    public Control createControl(Composite parent) {
        field = new Text(parent, SWT.SEARCH);
        field.setMessage("Find");
        parent.getDisplay().addFilter(SWT.FocusIn, event -> {
            if (event.widget instanceof StyledText || finder != null && event.widget == finder.getControl()) {
                target = (Control) event.widget;
            }
        });
        field.addListener(SWT.DefaultSelection, event -> find(field.getText()));
        // Enter stays with the field instead of pressing the shell's default button.
        field.addListener(SWT.Traverse, event -> event.doit &= event.detail != SWT.TRAVERSE_RETURN);
        return field;
    }

    public void setVisible(boolean visible) {
        field.setVisible(visible);
        field.getParent().layout();
    }

    public void setFinder(Finder finder) {
        this.finder = finder;
    }

    /**
     * Selects the next occurrence after the caret, from the start again when there is none after
     * it.
     */
    public boolean find(String text) {
        if (target == null || target.isDisposed() || text.isEmpty()) {
            return false;
        }
        if (finder != null && target == finder.getControl()) {
            return finder.find(text, 1);
        }
        StyledText view = (StyledText) target;
        String content = view.getText();
        int index = content.indexOf(text, view.getCaretOffset());
        if (index < 0) {
            index = content.indexOf(text);
        }
        if (index < 0) {
            notifications.show(new RegistrationReminder(this, "search", null, "No match for '" + text + "'", InfoLevel.INFO, channel, true, notifications));
            return false;
        }
        view.setSelection(index, index + text.length());
        return true;
    }
}
