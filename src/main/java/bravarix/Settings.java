package bravarix;

/**
 * The settings a repository session is opened with.
 */
public class Settings {
}
