package bravarix;

/**
 * The user interface configuration of the application.
 */
public class UiConfiguration {
}
