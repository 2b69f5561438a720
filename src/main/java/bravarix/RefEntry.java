/*
 * GraphRef that wraps a ref name with head and selected flags. Tag and branch queries, and both
 * names, delegate to the ref name. Equality uses the ref and the head flag. The hash uses the ref
 * only, which stays consistent because equal entries share their ref.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class RefEntry implements GraphRef
{
  private final RefName ref;
  private final boolean head;
  private final boolean selected;
  private boolean hidden;

  public RefEntry( @NotNull RefName ref, boolean head, boolean selected )
  {
    this( ref, head, selected, false );
  }

  public RefEntry( @NotNull RefName ref, boolean head, boolean selected, boolean hidden )
  {
    this.ref = ref;
    this.head = head;
    this.selected = selected;
    this.hidden = hidden;
  }

  @Override
  public boolean isHead()
  {
    return head;
  }

  @Override
  public boolean isHighlighted()
  {
    // An entry is highlighted exactly when it is the head.
    return head;
  }

  @Override
  public boolean isTag()
  {
    return ref.isTag();
  }

  @Override
  @NotNull
  public String getShortName()
  {
    return ref.getShortName();
  }

  @Override
  @NotNull
  public String getFullName()
  {
    return ref.getFullName();
  }

  @Override
  public boolean equals( Object o )
  {
    // Requires the exact same class, so equality is never true across subclasses or other GraphRef
    // types.
    if( o == null || o.getClass() != getClass() )
      return false;

    RefEntry that = (RefEntry) o;
    return Objects.equals( this.ref, that.ref ) && this.head == that.head;
  }

  @Override
  public int hashCode()
  {
    return ref.hashCode();
  }

  @Override
  public String toString()
  {
    return ref.toString() + "(head=" + head + ')';
  }

  public boolean isRemoteBranch()
  {
    // A remote branch here is whatever the ref name reports as tracking when asked with true.
    return ref.isTracking( true );
  }

  public boolean isLocalBranch()
  {
    return ref.isBranch();
  }

  @NotNull
  public RefName getRef()
  {
    return ref;
  }

  public boolean isSelected()
  {
    return selected;
  }
}
