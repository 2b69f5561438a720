package bravarix;

import java.io.IOException;
import java.util.Arrays;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;

/**
 * Looks up the components of a path entry in a commit's tree, one level at a time, and keeps what
 * it found in the entry. A component that does not exist has the zero id and the missing mode.
 */
final class EntryLookup {

    final ObjectId[] ids;
    private final FileMode[] modes;
    private final String[] path;
    private final ObjectReader reader;
    private final RevCommit commit;

    EntryLookup(PathEntry entry, ObjectReader reader, RevCommit commit) {
        this.ids = entry.ids;
        this.modes = entry.modes;
        this.path = entry.path;
        this.reader = reader;
        this.commit = commit;
    }

    EntryLookup(RepoContext context) {
        this(new PathEntry(new String[0]), context.getRepoHandle().getObjectReader(), null);
    }

    /**
     * The kind of the entry at path in the commit's tree; null when there is none.
     */
    EntryKind findEntry(RepoPath path, ObjectId commitId) throws CacheException {
        try {
            RevCommit at = new RevWalk(reader).parseCommit(commitId);
            String[] segments = path.toSegments();
            FileMode mode = new EntryLookup(new PathEntry(segments), reader, at).modeAt(segments.length - 1);
            return mode == FileMode.MISSING ? null : EntryKind.fromMode(mode);
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    @SneakyThrows
    ObjectId idAt(int i) throws MissingObjectException {
        if (ids[i] == null) {
            ObjectId tree = i == 0 ? commit.getTree() : idAt(i - 1);
            ids[i] = ObjectId.zeroId();
            modes[i] = FileMode.MISSING;
            if (i == 0 || modes[i - 1] == FileMode.TREE) {
                for (CanonicalTreeParser parser = new CanonicalTreeParser(null, reader, tree); !parser.eof(); parser.next()) {
                    if (HistoryWalker.getEntryName(parser).equals(path[i])) {
                        ids[i] = parser.getEntryObjectId();
                        modes[i] = parser.getEntryFileMode();
                        break;
                    }
                }
            }
            // Nothing lies below a missing entry or a file.
            if (modes[i] != FileMode.TREE) {
                Arrays.fill(ids, i + 1, ids.length, ObjectId.zeroId());
                Arrays.fill(modes, i + 1, modes.length, FileMode.MISSING);
            }
        }
        return ids[i];
    }

    FileMode modeAt(int i) throws MissingObjectException {
        idAt(i);
        return modes[i];
    }

    /**
     * Takes over the components from i on of a lookup of the same path that matched at i.
     */
    void advance(EntryLookup other, int i) {
        System.arraycopy(other.ids, i, ids, i, ids.length - i);
        System.arraycopy(other.modes, i, modes, i, modes.length - i);
    }
}
