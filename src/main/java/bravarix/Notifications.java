package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notifications a window shows, each from a channel.
 */
public class Notifications {

    private final List<RegistrationReminder> shown = new ArrayList<>();

    public NotificationChannel createChannel(String name) {
        return new NotificationChannel(name, this);
    }

    public void show(RegistrationReminder notification) {
        shown.add(notification);
    }

    public List<RegistrationReminder> getShown() {
        return Collections.unmodifiableList(shown);
    }

    void removeAll(NotificationChannel channel) {
        shown.removeIf(notification -> notification.getChannel() == channel);
    }
}
