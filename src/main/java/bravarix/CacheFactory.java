package bravarix;

public final class CacheFactory {

    private CacheFactory() {
    }

    /**
     * A query parser, ignoring case when asked, that caches as the policy says.
     */
    public static QueryFactory create(boolean ignoreCase, CachePolicy policy) {
        return new QueryFactory(ignoreCase, policy);
    }
}
