package bravarix;

import java.io.File;

/**
 * The file selected in a window.
 */
public interface Selection {

    File getSelectedFile();
}
