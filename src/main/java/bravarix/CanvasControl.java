/*
 * A double-buffered SWT canvas whose subclasses supply measuring, a preferred width and painting;
 * the paint method runs on each Paint event.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A canvas that measures its content and paints it; its preferred width is the one measured.
 */
public abstract class CanvasControl extends Canvas {

    protected CanvasControl(Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED);
        addListener(SWT.Paint, this::paint);
    }

    public abstract void measure();

    public abstract int getPreferredWidth();

    protected abstract void paint(Event event);

    @Override
    public Point computeSize(int widthHint, int heightHint, boolean changed) {
        Point size = super.computeSize(widthHint, heightHint, changed);
        // A given width hint wins, otherwise the subclass's preferred width is used, while the
        // height always comes from the Canvas default.
        return new Point(widthHint != SWT.DEFAULT ? widthHint : getPreferredWidth(), size.y);
    }
}
