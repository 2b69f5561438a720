/*
 * Each connector kind maps to an SWT line style.
 */
package bravarix;

import org.eclipse.swt.SWT;

/**
 * The line styles the graph draws its connectors with.
 */
public final class ConnectorImages {

    /**
     * UNAVAILABLE and CONNECTOR_5 are both SWT.LINE_DOT, so the two draw alike.
     */
    public static final int UNAVAILABLE = SWT.LINE_DOT;
    public static final int CONNECTOR_1 = SWT.LINE_SOLID;
    public static final int CONNECTOR_2 = SWT.LINE_DASH;
    public static final int CONNECTOR_3 = SWT.LINE_DASHDOT;
    public static final int CONNECTOR_4 = SWT.LINE_DASHDOTDOT;
    public static final int CONNECTOR_5 = SWT.LINE_DOT;

    private ConnectorImages() {
    }
}
