package bravarix;

/**
 * Stand-in for the licence, which cannot be had here. It always refuses: there is no owner and
 * the licence counts as unregistered. No key is made for it and nothing passes it.
 */
public final class License {

    private final Info info = new Info();

    public Info getInfo() {
        return info;
    }

    public static final class Info {

        /**
         * Always null: nobody holds a licence.
         */
        public String getOwner() {
            return null;
        }

        public boolean isUnregistered() {
            return true;
        }
    }
}
