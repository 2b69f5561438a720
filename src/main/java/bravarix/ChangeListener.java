/*
 * Callback with no arguments, called to signal a change.
 */
package bravarix;

public interface ChangeListener
{
  void notifyChanged();
}
