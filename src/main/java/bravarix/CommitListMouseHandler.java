/*
 * Selects the row under a mouse press; a press below the last row selects the last item, because
 * selectIndex clamps the index.
 */
package bravarix;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CommitListMouseHandler extends MouseAdapter {
    
    final CommitListView list;

	CommitListMouseHandler(CommitListView list) {
		this.list = list;
	}

	public void mouseDown(MouseEvent event) {
        int index = event.y / list.rowHeight;
        list.selectIndex(list.topIndex + index);
    }
}
