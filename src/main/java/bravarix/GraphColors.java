/*
 * Supplies graph colors chosen by ref kind, a head-arrow color and the default label style. init
 * loads five colors from the theme registry for a display. Until init runs, getColor and
 * getHeadArrowColor return null. getColor tests a ref in the order tag, remote branch, local
 * branch, then falls back to the color for other refs.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GraphColors implements StyleProvider, GraphColorProvider
{
  private Color tagColor;
  private Color localBranchColor;
  private Color remoteBranchColor;
  private Color otherBranchColor;
  private Color headArrowColor;

  @Override
  @Nullable
  public Color getColor( GraphRef branch )
  {
    // Only RefEntry refs are accepted. Tag is tested first, so a tag never gets a branch color.
    final RefEntry ref = (RefEntry) branch;
    if( ref.isTag() )
      return tagColor;
    else if( ref.isRemoteBranch() )
      return remoteBranchColor;
    else if( ref.isLocalBranch() )
      return localBranchColor;
    else
      return otherBranchColor;
  }

  @Override
  @Nullable
  public Color getHeadArrowColor()
  {
    return headArrowColor;
  }

  @NotNull
  public LabelStyle getDefaultStyle( @NotNull AbstractCommit item )
  {
    return LabelStyle.DEFAULT;
  }

  @Override
  @NotNull
  public LabelStyle getStyle( @NotNull CommitSource source )
  {
    return getDefaultStyle( (AbstractCommit) source );
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void init( Display display )
  {
    // Each string is a theme registry key looked up for the given display.
    tagColor = ThemeRegistry.getInstance().getColor( "graph.tag", display );

    localBranchColor = ThemeRegistry.getInstance().getColor( "graph.branch.local", display );
    remoteBranchColor = ThemeRegistry.getInstance().getColor( "graph.branch.remote", display );
    otherBranchColor = ThemeRegistry.getInstance().getColor( "graph.branch.other", display );

    headArrowColor = ThemeRegistry.getInstance().getColor( "graph.headarrow", display );
  }
}
