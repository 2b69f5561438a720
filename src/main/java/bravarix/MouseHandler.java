/*
 * Turns mouse events on a BlameGutter into hand-cursor feedback and hyperlink clicks: a move
 * toggles the cursor based on findHit, an exit clears it, and a left-button release passes the hit
 * region to every registered listener.
 */
package bravarix;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import com.syntevo.common.gui.HyperlinkListener;

class MouseHandler implements Listener {
	private final CursorSwitcher hoverState;
	final BlameGutter view;

	MouseHandler(BlameGutter view) {
		this.view = view;
		this.hoverState = Cursors.create(SWT.CURSOR_HAND, view);
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type == SWT.MouseMove) {
			boolean metadataHit = this.view.findHit(new Point(event.x, event.y)) != null;
			this.hoverState.setActive(metadataHit);
		} else if (event.type == SWT.MouseExit) {
			this.hoverState.setActive(false);
		} else if (event.type == SWT.MouseUp) {
			// Only the first mouse button follows links; other releases, and releases outside any
			// region, do nothing.
			if (event.button != 1) {
				return;
			}

			Object hitRegion = this.view.findHit(new Point(event.x, event.y));
			if (hitRegion != null) {
				Iterator iterator = this.view.listeners.iterator();

				while(iterator.hasNext()) {
					HyperlinkListener listener = (HyperlinkListener)iterator.next();
					listener.hyperlinkClicked(hitRegion);
				}
			}
		}

	}
}
