package bravarix;

/**
 * The context a window's actions are made in; the blame window keeps nothing in it.
 */
public class ActionContext {
}
