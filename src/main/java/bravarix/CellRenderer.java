/*
 * Contract for a table cell renderer: it paints a row item into a rectangle with a GC, and writes
 * the cell's text for a column.
 */
package bravarix;

import com.syntevo.common.gui.TextWriter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public interface CellRenderer
{
  void paint( RowItem item, int x, int y, int cellWidth, int cellHeight, boolean isSelected, boolean isHeader, Color control, Color capBG, org.eclipse.swt.graphics.GC gc, Display display );

  void writeText( RowItem item, int iColumn, TextWriter writer );
}
