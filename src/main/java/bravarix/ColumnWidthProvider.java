/*
 * Label layout for commit rows. Preferred and maximum width are the same, the larger of 200 scaled
 * pixels and a quarter of the control's width. Labels come from the commit itself, and no
 * highlight is ever reported.
 */
package bravarix;

import java.util.List;

import com.syntevo.common.gui.Scaling;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ColumnWidthProvider implements LabelLayout
{
  /**
   * Assigned through BaseCellRenderer.setControl and read on every width query.
   */
  Control control;

  @Override
  public int getMaximumWidth()
  {
    return getPreferredWidth();
  }

  @Override
  public int getPreferredWidth()
  {
    final int scale = Scaling.getScale( control );
    // Example: scale 1 and a control 1000 pixels wide give max(200, 250) = 250.
    return Math.max( 200 * scale, control.getSize().x / 4 );
  }

  @NotNull
  public List getItems( @NotNull AbstractCommit item )
  {
    return item.getLabels();
  }

  @SuppressWarnings( { "ConstantConditions" } )
  public LabelHighlight findHighlight( @NotNull AbstractCommit item )
  {
    return null;
  }

  @Override
  @Nullable
  public LabelHighlight getHighlight( @NotNull CommitSource item )
  {
    return findHighlight( (AbstractCommit) item );
  }

  @Override
  @NotNull
  public List getLabels( @NotNull CommitSource commitSource )
  {
    return this.getItems( (AbstractCommit) commitSource );
  }
}
