/*
 * Scroll bar listener that turns the bar's pixel position into a top row index, dropping any
 * partial row, and then repaints.
 */
package bravarix;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommitListScrollHandler extends SelectionAdapter {
    
    final CommitListView list;

	CommitListScrollHandler(CommitListView list) {
		this.list = list;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
        list.setTopIndex(list.pixelsToRows(list.scrollBar.getSelection()));
        list.redraw();
    }

}
