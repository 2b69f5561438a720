package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

/**
 * A path tracked at one commit, with the id and mode of each of its components as far as they
 * are looked up (see EntryLookup), and whether the path exists there.
 */
final class PathEntry {

    final String[] path;
    final ObjectId[] ids;
    final FileMode[] modes;
    Boolean blobsPresent;

    PathEntry(String[] path) {
        this.path = path;
        this.ids = new ObjectId[path.length];
        this.modes = new FileMode[path.length];
    }
}
