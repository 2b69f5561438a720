/*
 * Decides whether one row item matches a parsed search query.
 */
package bravarix;

public interface RefMatcher {
    boolean matches(RowItem item, Query query);
}
