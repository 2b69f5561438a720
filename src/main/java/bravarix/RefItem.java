package bravarix;

/**
 * A row of the commit list.
 */
public interface RefItem extends RowItem {
}
