/*
 * Table row that exposes its underlying value.
 */
package bravarix;

public interface RowItem
{
  Object getValue();
}
