/*
 * Draws a scrollable list of RefItem rows on a custom canvas, handing each row's content and
 * tooltip text to a CellRenderer, and keeps the selection, the focused item and the first visible
 * row (topIndex) in step with mouse, keyboard and scroll bar input. Rows have a fixed height, so a
 * y coordinate maps to a row by dividing by rowHeight and adding topIndex. Changes to topIndex go
 * through setTopIndex, which resyncs the scroll bar and tells visible-range listeners. Selection
 * changes go through setSelectedItems, which notifies change listeners only on a real change.
 * setItems swaps the list while carrying selection, focus and scroll position over by item value.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;

import com.syntevo.shared.gui.RgbColor;
import com.syntevo.shared.gui.TableStyle;
import com.syntevo.shared.gui.TableToolTip;
import com.syntevo.shared.gui.ToolTipText;

public class CommitListView {

    /**
     * Registers a default for each graph theme key: connector images first, then background colors
     * for tags and each branch kind, and the head-arrow color.
     */
    public static void registerThemeColors( ThemeRegistry registry ) {
    	registry.register( "graph.dot", 2 );
    	registry.register( "graph.connector.available", 2 );
    	registry.register( "graph.connector.unavailable", ConnectorImages.UNAVAILABLE );
    	registry.register( "graph.connector.1", ConnectorImages.CONNECTOR_1 );
    	registry.register( "graph.connector.2", ConnectorImages.CONNECTOR_2 );
    	registry.register( "graph.connector.3", ConnectorImages.CONNECTOR_3 );
    	registry.register( "graph.connector.4", ConnectorImages.CONNECTOR_4 );
    	registry.register( "graph.connector.5", ConnectorImages.CONNECTOR_5 );
    	registry.register( "graph.tag", new RgbColor( 0xff, 0xf1, 0xbf ) );
    	registry.register( "graph.branch.local", new RgbColor( 0xd9, 0xff, 0xd9 ) );
    	registry.register( "graph.branch.remote", new RgbColor( 0xff, 0xff, 0xd9 ) );
        registry.register( "graph.branch.auxiliary", new RgbColor( 0xe6, 0xe6, 0xff ) );
        registry.register( "graph.branch.other", new RgbColor( 0xd8, 0xd8, 0xd8 ) );
        registry.register( "graph.headarrow", new RgbColor( 0x40, 0x80, 0x40 ) );
    }

    private final ThemedCanvas canvas;
    /**
     * Raw set of RefItem compared with equals, so setSelectedItems can detect that nothing
     * changed.
     */
    private final Set selectedItems = new HashSet();
    /**
     * Pixel height of every row: the font height plus cell padding above and below, fixed at
     * construction. All pixel-to-row conversions divide by it.
     */
    final int rowHeight;
    private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
    private final List<VisibleRangeListener> visibleRangeListeners = new ArrayList<VisibleRangeListener>();
    final ScrollBar scrollBar;
    /**
     * Index of the row drawn at the top of the canvas. It is package-visible so the mouse, scroll
     * and double-click handlers can map a y coordinate to a row.
     */
    int topIndex;
    /**
     * Item that keyboard moves start from and scrollToSelection keeps in view; painting compares
     * it by identity.
     */
    private RefItem focusedItem;
    /**
     * setItems replaces this with a fresh copy instead of changing it in place, so a caller's list
     * is never held here.
     */
    List<RefItem> items = new ArrayList<RefItem>();

    public CommitListView( Composite parent, final CellRenderer cellRenderer ) {
        canvas = new ThemedCanvas( parent );
        canvas.setBackground( canvas.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );

        scrollBar = canvas.getVerticalBar();
        // The scroll bar works in pixels, one rowHeight per row. It starts hidden until
        // updateScrollBar finds enough rows to need it.
        scrollBar.setMinimum( rowsToPixels( 0 ) );
        scrollBar.setVisible( false );

        // A temporary GC measures the font. The finally block disposes it even if the measurement
        // throws.
        final GC gc = new GC( canvas );
        try {
            rowHeight = gc.getFontMetrics().getHeight() + 2 * TableStyle.getCellPadding( canvas );
        } finally {
            gc.dispose();
        }
        setTopIndex( 0 );

        // One RowCache serves every paint and is refreshed with the current display at the start
        // of each one.
        final RowCache rowCache = new RowCache( new GraphColors() );

        canvas.addListener( SWT.Paint, new Listener() {
            public void handleEvent( Event event ) {
                rowCache.update( event.display );
                // The width for rows leaves out the vertical scroll bar when it is shown, so row
                // backgrounds don't run under it.
                int width = canvas.getSize().x - (scrollBar.isVisible() ? (scrollBar.getSize().x - 1) : 0);
                int height = canvas.getSize().y;

                int start = topIndex;
                // Draws one row past those that fully fit, so a partly visible bottom row is
                // painted too. For example, height 100, rowHeight 20 and topIndex 5 give rows 5 to
                // 11, capped at the last item. With no items end is -1 and nothing is drawn.
                int end = Math.min( items.size() - 1, start + height / rowHeight + 1 );

                int x = 0;
                int y = 0;
                GC dc = event.gc;
                dc.setAntialias( SWT.ON );
                Rectangle oldClipping = dc.getClipping();
                // Selection colors depend on whether the canvas has focus, which is why the
                // FocusIn and FocusOut listeners only redraw.
                Color selectionForeground = canvas.isFocusControl() ? canvas.selectionForeground : canvas.unfocusedSelectionForeground;
                Color selectionBackground = canvas.isFocusControl() ? canvas.selectionBackground : canvas.unfocusedBackground;
                for( int i = start; i <= end; i++ ) {
                    RefItem item = items.get( i );

                    Color background;
                    Color foreground;
                    Color auxiliaryForeground;
                    // Clips drawing to this row's band plus one pixel, cut down to the area being
                    // repainted, so the renderer can't paint into neighbouring rows.
                    dc.setClipping( oldClipping.x, Math.max( y, oldClipping.y ), oldClipping.width,
                        Math.min( y + rowHeight + 1, oldClipping.y + oldClipping.height ) - Math.max( y, oldClipping.y ) );
                    // Selected rows get their background filled here. Unselected rows keep the
                    // canvas background, and the renderer draws on top either way.
                    if( selectedItems.contains( item ) ) {
                        background = selectionBackground;
                        foreground = auxiliaryForeground = selectionForeground;
                        dc.setBackground( background );
                        dc.fillRectangle( 0, y, width, rowHeight );
                    } else {
                        foreground = canvas.foreground;
                        background = canvas.getBackground();
                        auxiliaryForeground = canvas.auxiliaryForeground;
                    }
                    dc.setBackground( background );
                    dc.setForeground( canvas.foreground );
                    cellRenderer.paint( item, x, y, width, rowHeight, selectedItems.contains( item ), focusedItem == item, foreground,
                        auxiliaryForeground, dc, event.display );
                    y += rowHeight;
                }
                // Restores the paint event's clip so later drawing on this GC isn't limited to the
                // last row.
                dc.setClipping( oldClipping );
            }
        } );

        canvas.addListener( SWT.KeyDown, new Listener() {
            public void handleEvent(Event event) {
                // Ignores key events aimed at other widgets and those already consumed. Each key
                // handled below sets doit to false to consume it.
                if (event.widget != canvas) {
                    return;
                }
                if( !event.doit ) {
                    return;
                }
                if( event.keyCode == SWT.ARROW_DOWN ) {
                    moveSelection( +1 );
                    event.doit = false;
                } else if( event.keyCode == SWT.ARROW_UP ) {
                    moveSelection( -1 );
                    event.doit = false;
                } else if( event.keyCode == SWT.PAGE_DOWN ) {
                    // Page keys move by the visible row count (full rows minus one); selectIndex
                    // clamps the result to the list.
                    moveSelection( +getVisibleRowCount() );
                    event.doit = false;
                } else if( event.keyCode == SWT.PAGE_UP ) {
                    moveSelection( -getVisibleRowCount() );
                    event.doit = false;
                } else if( event.keyCode == SWT.HOME ) {
                    selectIndex( 0 );
                    event.doit = false;
                } else if( event.keyCode == SWT.END ) {
                    selectIndex( items.size() - 1 );
                    event.doit = false;
                }
            }
        } );

        // Lets page, escape, return and tab traversals go ahead by setting doit; other traversal
        // kinds keep their default.
        canvas.addListener( SWT.Traverse, new Listener() {
            public void handleEvent( Event event ) {
                switch( event.detail ) {
                case SWT.TRAVERSE_PAGE_NEXT:
                case SWT.TRAVERSE_PAGE_PREVIOUS:
                case SWT.TRAVERSE_ESCAPE:
                case SWT.TRAVERSE_RETURN:
                case SWT.TRAVERSE_TAB_NEXT:
                case SWT.TRAVERSE_TAB_PREVIOUS:
                    event.doit = true;
                    break;
                }
            }
        } );

        // The visible row count depends on the canvas height, so a resize recomputes the scroll
        // bar and reports the new visible range.
        canvas.addListener( SWT.Resize, new Listener() {
            public void handleEvent( Event event ) {
                updateScrollBar();
                notifyVisibleRange();
            }
        } );

        canvas.addListener( SWT.FocusIn, new Listener() {
            public void handleEvent( Event event ) {
                redraw();
            }
        } );

        canvas.addListener( SWT.FocusOut, new Listener() {
            public void handleEvent( Event event ) {
                redraw();
            }
        } );

        canvas.addMouseListener( new CommitListMouseHandler(this) );

        final TableToolTip tooltips = new TableToolTip( canvas );
        tooltips.setDuration( 10000 );
        tooltips.setRowHeight(rowHeight);
        // Maps the hover point to a row the same way mouse clicks do. Below the last item the
        // tooltip text is cleared; otherwise the renderer writes the text for the column under
        // point.x.
        tooltips.setTextProvider( point -> {
            ToolTipText text = new ToolTipText();
            int index = topIndex + point.y / rowHeight;
            if( index >= items.size() ) {
                tooltips.setText((ToolTipText) null);
                return;
            }
            RefItem item = items.get( index );
            cellRenderer.writeText( item, point.x, text );
            tooltips.setText(text);
        });

        scrollBar.addSelectionListener( new CommitListScrollHandler(this) );
    }

    public Control getControl() {
        return canvas;
    }

    /**
     * Read-only view over the list current at call time. setItems replaces that list, so a view
     * taken earlier keeps showing the old items.
     */
    public List<RefItem> getItems() {
        return Collections.unmodifiableList( items );
    }

    /**
     * Matching between old and new rows is by getValue(), not by object identity. An equal list
     * returns early with nothing changed.
     */
    public void setItems( @NotNull List<RefItem> newItems ) {
        if( items.equals( newItems ) ) {
            return;
        }

        // Selection and focus are remembered by value, because the old RefItem objects are dropped
        // below.
        Set<Object> selectedValues = new HashSet();
        for( Object item : selectedItems ) {
            selectedValues.add( ((RefItem)item).getValue() );
        }
        Object focusedValue = focusedItem != null ? focusedItem.getValue() : null;
        int lastTopIndex = topIndex;
        int lastFocusIndex = items.indexOf( focusedItem );
        int topIndex;
        Object topValue;
        // Anchors the scroll position on the focused item if it is visible below the top row;
        // otherwise on whatever value the new list holds at the old top index. The local topIndex,
        // which shadows the field, is the anchor's old row, and it keeps the anchor at the same
        // screen offset.
        if( lastFocusIndex >= 0 && lastFocusIndex > this.topIndex && lastFocusIndex <= this.topIndex + getVisibleRowCount() ) {
            topValue = focusedValue;
            topIndex = lastFocusIndex;
        } else if( this.topIndex < newItems.size() ) {
            topValue = newItems.get( this.topIndex ).getValue();
            topIndex = this.topIndex;
        } else {
            topValue = null;
            topIndex = 0;
        }

        items = new ArrayList<RefItem>( newItems );
        Set newSelection = new HashSet();
        focusedItem = null;
        if( newItems.isEmpty() ) {
            this.topIndex = 0;
        } else {
            int topIndexNew = -1;
            int focusIndexNew = -1;
            // One pass rebuilds selection, focus and anchor by value. With duplicate values every
            // match is selected, but the last match wins for focus and for the anchor.
            for( int i = 0; i < newItems.size(); i++ ) {
                RefItem item = newItems.get( i );
                Object itemValue = item.getValue();
                if( selectedValues.contains( itemValue ) ) {
                    newSelection.add( item );
                }
                if( Objects.equals( focusedValue, itemValue ) ) {
                    focusedItem = item;
                    focusIndexNew = i;
                }
                if( Objects.equals( topValue, itemValue ) ) {
                    topIndexNew = i;
                }
            }
            // If the focused value is gone, focus falls to the first row. An empty selection falls
            // back to the focused item, so in a non-empty list the focused item is always
            // selected.
            if( focusedItem == null && newItems.size() > 0 ) {
                focusedItem = newItems.get( 0 );
            }
            if( focusedItem != null && newSelection.isEmpty() ) {
                newSelection.add( focusedItem );
            }
            Check.check( focusedItem == null || newSelection.contains( focusedItem ) );
            if( topIndexNew >= 0 ) {
                // Keeps the anchor the same distance from the top. For example, old top 10 and
                // focused row 13 (offset 3), with the focused value now at 20, give a top of 17.
                // The result is clamped to 0 through size minus visible rows minus one.
                this.topIndex = Math.max( 0, Math.min( topIndexNew - (topIndex - lastTopIndex), Math.max( 0, newItems.size() - getVisibleRowCount() - 1 ) ) );
            } else if( focusIndexNew >= 0 ) {
                this.topIndex = focusIndexNew;
            } else {
                this.topIndex = 0;
            }
        }
        // The scroll bar is updated first because it reads the new size and topIndex. Change
        // listeners fire only if the selection set actually changed.
        updateScrollBar();
        setSelectedItems( newSelection );
        redraw();
        notifyVisibleRange();
    }
    
    public void addChangeListener( ChangeListener changeListener ) {
        changeListeners.add( changeListener );
    }

    public RefItem getSelectedItem() {
        // Null unless exactly one item is selected.
        return selectedItems.size() == 1 ? (RefItem)selectedItems.iterator().next() : null;
    }

    /**
     * Every given item must be in the list. The first argument becomes the focused item,
     * duplicates collapse, and calling with no items clears both selection and focus.
     */
    public void setSelection( boolean shouldScrollToSelection, RefItem... itemsToSelect ) {
        HashSet selection = new HashSet( Arrays.asList( itemsToSelect ) );
        Check.check( items.containsAll( selection ) );
        focusedItem = itemsToSelect.length > 0 ? itemsToSelect[0] : null;

        setSelectedItems( selection );
        if( shouldScrollToSelection ) {
            scrollToSelection();
        }
        redraw();
    }

    public void addDoubleClickListener( DoubleClickHandler doubleClickListener ) {
        // Each call adds a separate SWT listener, so a handler added twice is notified twice per
        // double-click.
        canvas.addListener( SWT.MouseDoubleClick, new CommitDoubleClickListener(this, doubleClickListener) );
    }
    
    public void addVisibleRangeListener( VisibleRangeListener visibleRangeListener ) {
        visibleRangeListeners.add( visibleRangeListener );
    }

    public void redraw() {
        canvas.redraw();
    }

    /**
     * Copies into the existing set and then notifies change listeners. An equal set does nothing
     * and sends no notification.
     */
    private void setSelectedItems( Set itemSet ) {
        if( selectedItems.equals( itemSet ) ) {
            return;
        }
        selectedItems.clear();
        selectedItems.addAll( itemSet );
        for( ChangeListener changeListener : this.changeListeners ) {
            changeListener.notifyChanged();
        }
    }

    private void updateScrollBar() {
        // All values are in pixels, one rowHeight per row. For example, 50 items and 9 visible
        // rows give a range of 41, a maximum of 50 rows and a thumb of 10 rows. The bar shows only
        // when more than one row can be scrolled.
        int scrollRange = items.size() - getVisibleRowCount();
        scrollBar.setMaximum( rowsToPixels( items.size() ) );
        scrollBar.setThumb( rowsToPixels( items.size() - scrollRange + 1 ) );
        scrollBar.setIncrement( rowHeight );
        scrollBar.setSelection( rowsToPixels( topIndex ) );
        boolean visibleNew = scrollRange > 1;
        if( scrollBar.getVisible() != visibleNew ) {
            // Showing or hiding the bar changes the paint width, so the canvas is redrawn.
            scrollBar.setVisible( visibleNew );
            redraw();
        }
    }

    private void moveSelection( int offset ) {
        int selectionIndex = items.indexOf( focusedItem );
        // With no focused item, or one no longer in the list, movement starts from the first row.
        if( selectionIndex < 0 ) {
            selectIndex( 0 );
        } else {
            selectIndex( selectionIndex + offset );
        }
    }

    /**
     * Clamps the index into the list, makes that item the single selected and focused one, and
     * scrolls it into view. On an empty list only the focus is cleared; the selection is left as
     * it was and nothing is redrawn.
     */
    final void selectIndex( int selectionIndex ) {
        if( items.isEmpty() ) {
            focusedItem = null;
        } else {
            selectionIndex = Math.max( 0, Math.min( items.size() - 1, selectionIndex ) );
            focusedItem = items.get( selectionIndex );
            Set selection = new HashSet();
            selection.clear();
            selection.add( focusedItem );
            setSelectedItems( selection );
            scrollToSelection();
            redraw();
        }
    }

    private void scrollToSelection() {
        if( focusedItem == null ) {
            return;
        }
        int selectionIndex = items.indexOf( focusedItem );
        Point canvasSize = canvas.getSize();
        int start = topIndex;
        // end is the last fully visible row. For example, height 200, rowHeight 20 and topIndex 0
        // give an end of 9; selecting row 12 then moves the top to 12 - 9 = 3, so row 12 becomes
        // the last visible row.
        int end = start + canvasSize.y / rowHeight - 1;
        // A row at or above the top becomes the new top row.
        if( selectionIndex <= start ) {
            setTopIndex( selectionIndex );
        } else if( selectionIndex >= end ) {
            setTopIndex( Math.max( 0, selectionIndex - (end - start) ) );
        }
    }

    /**
     * Does not clamp. An unchanged value returns early without touching the scroll bar or
     * listeners.
     */
    final void setTopIndex(int topIndex) {
        if( this.topIndex == topIndex )
            return;
        this.topIndex = topIndex;
        updateScrollBar();
        notifyVisibleRange();
    }

    private void notifyVisibleRange() {
        for (VisibleRangeListener visibleRangeListener : visibleRangeListeners) {
            // The reported end is the top plus the rows that fit in the canvas height, and it can
            // exceed the item count.
            visibleRangeListener.notifyVisibleRangeChanged(topIndex, topIndex + canvas.getSize().y / rowHeight);
        }
    }

    final int pixelsToRows( int pixels ) {
        // Integer division drops the remainder, so a scroll position partway through a row maps to
        // that row.
        return pixels / rowHeight;
    }

    private int rowsToPixels( int rows ) {
        return rows * rowHeight;
    }

    private int getVisibleRowCount() {
        // Full rows minus one, never below 1. For example, height 200 and rowHeight 20 give 9.
        return Math.max( 1, canvas.getSize().y / rowHeight - 1 );
    }

}
