package bravarix;

/**
 * What a panel's selection navigates to; the panels of the blame window tell the model instead.
 */
public final class NavigationProvider {
}
