package bravarix;

/**
 * How many parsed values a cache keeps.
 */
public enum CachePolicy {
    DEFAULT(32);

    final int size;

    CachePolicy(int size) {
        this.size = size;
    }
}
