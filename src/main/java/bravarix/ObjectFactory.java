package bravarix;

/**
 * Creates the empty object a settings element is read into.
 */
public interface ObjectFactory {

    Object create();
}
