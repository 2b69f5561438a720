/*
 * Holds one path in a commit's tree with its object id and JGit file mode; the fields are set once
 * and only read afterwards.
 */
package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

public class TreeEntry {

    private final RepoPath path;
    private final ObjectId id;
    private final FileMode mode;

    public TreeEntry(RepoPath path, ObjectId id, FileMode mode) {
        this.path = path;
        this.id = id;
        this.mode = mode;
    }

    public RepoPath getPath() {
        return path;
    }

    public ObjectId getId() {
        return id;
    }

    public FileMode getMode() {
        return mode;
    }

}
