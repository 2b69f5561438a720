/*
 * Paints and writes the text of one commit row cell. paint hands off to paintCell, which draws the
 * commit's graph labels through its node, then draws either the subclass label or a "Loading ..."
 * placeholder. When the subclass supplies a person stamp, paintCell right-aligns the author's
 * initials and the formatted time. writeText builds the plain-text form by joining the node's text
 * parts. Subclasses supply the label and the stamp. Call setControl before painting, because label
 * layout reads that control's size.
 */
package bravarix;

import java.util.Iterator;
import java.util.List;

import com.syntevo.common.gui.ColorKey;
import com.syntevo.common.gui.ColorRegistry;
import com.syntevo.common.gui.TextWriter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class BaseCellRenderer implements CellRenderer
{
  /**
   * Built from the color provider in the constructor and handed to every TextCell created while
   * painting.
   */
  private final RowCache rowCache;
  /**
   * Supplies label layout widths; its control is empty until setControl is called.
   */
  private final ColumnWidthProvider widthProvider = new ColumnWidthProvider();
  private final PlainStyleProvider styleProvider = new PlainStyleProvider();
  private final DisplayOptions dateFormatter;

  protected abstract String getLabel( AbstractCommit node );

  protected abstract PersonStamp getDetails( AbstractCommit node );

  public BaseCellRenderer( GraphColorProvider colors, DisplayOptions dateFormatter )
  {
    this.rowCache = new RowCache( colors );
    this.dateFormatter = dateFormatter;
  }

  /**
   * Selection, header and background arguments are ignored; every cell is painted with the
   * registry's regular text color.
   */
  public final void paint( AbstractCommit item, int x, int y, int cellWidth, int cellHeight, boolean isSelected, boolean isHeader, Color control, Color capBG, org.eclipse.swt.graphics.GC gc, Display display )
  {
    paintCell( item, x, y, cellWidth, cellHeight, gc, ColorRegistry.getInstance().getColor( ColorKey.TEXT ), display );
  }

  @SuppressWarnings( "ConstantConditions" )
  public void writeText( @NotNull AbstractCommit item, int x, @NotNull TextWriter writer )
  {
    Iterator it = item.getNode().getTextParts( x ).iterator();
    while( it.hasNext() )
    {
      final TextPart part = (TextPart) it.next();
      part.writeTo( writer );

      // A separator is written only between parts, so a single part produces no separator.
      if( it.hasNext() )
        writer.appendSeparator( 2 );
    }
  }

  @SuppressWarnings( "UnusedParameters" )
  public void paintCell( AbstractCommit item, int x, int y, int w, int h, org.eclipse.swt.graphics.GC gc, Color textColor, Display display )
  {
    final TextCell textCell = new TextCell( x, y, false, false, true, false, gc.getForeground(), gc.getBackground(), rowCache, styleProvider, display );

    final String label = getLabel( item );
    // Returns the x position where text may start once the labels are drawn, so the label never
    // overlaps them.
    final int textX = item.getNode().paintLabels( h, true, gc, widthProvider, textCell, true, true );

    Color gray = ColorRegistry.getInstance().getColor( ColorKey.TEXT_DISABLED );
    // A null label means the commit is not loaded yet; the placeholder is drawn in the disabled
    // text color.
    if( label == null )
    {
      gc.setForeground( gray );
      gc.drawText( "Loading ...", textX, y );
    }
    else
    {
      gc.setForeground( textColor );
      gc.drawText( label.length() > w ? label.substring( 0, w ) : label, textX, y );

      // Details for item
      PersonStamp author = getDetails( item );
      // Without a person stamp only the label is drawn and no area is cleared on the right.
      if( author == null )
        return;

      final String initials = abbreviate( author.getName() );
      final String at = " at ";
      final String whenString = dateFormatter.getDateSettings().getDateTimeFormat().format( author.getWhen() );

      final int initialsWidth = gc.textExtent( initials ).x;
      final int atWidth = gc.textExtent( at ).x;
      final int whenWidth = gc.textExtent( whenString ).x;
      final int margin = 10;
      // The initials, " at " and the date end exactly at w. Example: widths 20, 16 and 100 with w
      // = 400 give initialsX = 264. The fill then covers 254 to 400 in the current background,
      // hiding label text that ran underneath.
      final int initialsX = w - initialsWidth - atWidth - whenWidth;
      gc.fillRectangle( initialsX - margin, y, w - initialsX + margin, h );

      gc.setForeground( textColor );
      gc.drawText( initials, initialsX, y );
      gc.setForeground( gray );
      gc.drawText( at, w - atWidth - whenWidth, y );
      gc.setForeground( textColor );
      gc.drawText( whenString, w - whenWidth, y );
    }
  }

  public void setControl( Control control )
  {
    widthProvider.control = control;
  }

  private static String abbreviate( String name )
  {
    StringBuilder initials = new StringBuilder();

    // Splits on spaces and dots, drops empty and "." tokens, then keeps the first character of
    // each token. For example, "First M. Last" yields "FML".
    List<String> sections = TextUtils.tokenize( name, " .", false );

    CollectionUtils.removeAll( sections, "" );
    CollectionUtils.removeAll( sections, "." );

    if( initials.length() == 0 )
    {
      for( String s : sections )
        initials.append( s.charAt( 0 ) );
    }

    return initials.toString();
  }

  /**
   * Bridges the interface method to the typed overload; an item that is not an AbstractCommit
   * fails the cast.
   */
  @Override
  @SuppressWarnings( "RedundantCast" )
  public void writeText( @NotNull RowItem item, int iColumn, @NotNull TextWriter writer )
  {
    this.writeText( (AbstractCommit) item, iColumn, writer );
  }

  @Override
  @SuppressWarnings( "RedundantCast" )
  public void paint( RowItem item, int x, int y, int cellWidth, int cellHeight, boolean isSelected, boolean isHeader, Color control, Color capBG, org.eclipse.swt.graphics.GC gc, Display display )
  {
    this.paint( (AbstractCommit) item, x, y, cellWidth, cellHeight, isSelected, isHeader, control, capBG, gc, display );
  }
}
