/*
 * Writes and reads its window bounds as one settings value named "bounds", starting from a new
 * Bounds until read replaces it.
 */
package bravarix;

import com.syntevo.shared.gui.Bounds;

/**
 * Where the merge window was.
 */
public class MergeFrameSettings implements Persistable {

    private Bounds bounds = new Bounds();

    @Override
    public void write(SettingsWriter writer) throws SettingsException {
        writer.writeValue("bounds", bounds);
    }

    @Override
    public void read(SettingsReader reader) throws SettingsException {
        bounds = (Bounds) reader.readValue("bounds", bounds);
    }
}
