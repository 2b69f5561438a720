package bravarix;

/**
 * What is selected in a window.
 */
public interface Selection {
}
