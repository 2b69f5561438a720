package bravarix;

/**
 * The configuration values of the application; the blame window reads none of them.
 */
public final class ConfigStore {
}
