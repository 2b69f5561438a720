/*
 * An empty Selection with no state or behaviour of its own.
 */
package bravarix;

public final class SelectionModel implements Selection {
}
