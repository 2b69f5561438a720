package bravarix;

/**
 * A notification: a message with its level, shown on a channel for an owner, which the user may
 * close when it is closable.
 */
public final class RegistrationReminder {

    private final Object owner;
    private final String id;
    private final String title;
    private final String message;
    private final InfoLevel level;
    private final NotificationChannel channel;
    private final boolean closable;
    private final Notifications notifications;

    /**
     * @param title a title above the message, or null for none
     */
    public RegistrationReminder(Object owner, String id, String title, String message, InfoLevel level, NotificationChannel channel, boolean closable, Notifications notifications) {
        this.owner = owner;
        this.id = id;
        this.title = title;
        this.message = message;
        this.level = level;
        this.channel = channel;
        this.closable = closable;
        this.notifications = notifications;
    }

    public String getId() {
        return id;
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

    @Override
    public String toString() {
        return (title != null ? title + ": " : "") + message + " (" + level + ", " + owner.getClass().getSimpleName() + ")";
    }
}
