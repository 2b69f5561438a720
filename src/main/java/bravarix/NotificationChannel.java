package bravarix;

/**
 * A named source of notifications; disposing it removes what it showed.
 */
public final class NotificationChannel {

    private final Notifications notifications;

    NotificationChannel(String name, Notifications notifications) {
        this.notifications = notifications;
    }

    public void dispose() {
        notifications.removeAll(this);
    }
}
