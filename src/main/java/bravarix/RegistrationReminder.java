package bravarix;

/**
 * A notification: a message shown on a channel, which the user may close when it is closable.
 */
public final class RegistrationReminder {

    private final String message;
    private final NotificationChannel channel;
    private final boolean closable;
    private final Notifications notifications;

    public RegistrationReminder(Object owner, String id, String title, String message, InfoLevel level, NotificationChannel channel, boolean closable, Notifications notifications) {
        this.message = message;
        this.channel = channel;
        this.closable = closable;
        this.notifications = notifications;
    }

    public String getMessage() {
        return message;
    }

    NotificationChannel getChannel() {
        return channel;
    }

    boolean isClosable() {
        return closable;
    }

    /**
     * Closes the notification if the user may; the others stay.
     */
    public void close() {
        if (closable) {
            notifications.remove(this);
        }
    }
}
