package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

/**
 * A file version to blame, with the blob and mode of its tree entry.
 */
final class FileEntry {

    final CommitId revision;
    final ObjectId blobId;
    final FileMode mode;

    FileEntry(CommitId revision, ObjectId blobId, FileMode mode) {
        this.revision = revision;
        this.blobId = blobId;
        this.mode = mode;
    }
}
