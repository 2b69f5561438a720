package bravarix;

/**
 * A named source of notifications; disposing it removes what it showed.
 */
public final class NotificationChannel {

    private final String name;
    private final Notifications notifications;

    NotificationChannel(String name, Notifications notifications) {
        this.name = name;
        this.notifications = notifications;
    }

    public String getName() {
        return name;
    }

    public void dispose() {
        notifications.removeAll(this);
    }
}
