package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * The toolbar of a window; the blame window builds none, so the command names it is given are not
 * kept.
 */
public final class Toolbar {

    public Toolbar(ConfigStore config, UserFiles userFiles, Display display) {
    }

    public void setItems(List<String> items) {
    }
}
