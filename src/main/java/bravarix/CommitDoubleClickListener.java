/*
 * Forwards a double-click to the handler with the row item under the pointer, e.g. topIndex 10, y
 * 45 and rowHeight 20 give row 12. Clicks below the last row are ignored.
 */
package bravarix;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CommitDoubleClickListener implements Listener {

    final DoubleClickHandler handler;
    final CommitListView list;

	CommitDoubleClickListener(CommitListView list, DoubleClickHandler handler) {
        this.list = list;
        this.handler = handler;
    }

	@Override
	public void handleEvent(Event event) {
    	int index = list.topIndex + event.y / list.rowHeight;
    	if( index >= list.items.size() )
    		return;
    	RefItem item = list.items.get( index );
    	handler.notifyDoubleClick( item );
    }
}
