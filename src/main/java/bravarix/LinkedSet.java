package bravarix;

import java.util.LinkedHashSet;

/**
 * A set that keeps its insertion order.
 */
public class LinkedSet<E> extends LinkedHashSet<E> {
}
