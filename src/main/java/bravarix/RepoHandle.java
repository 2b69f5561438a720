/*
 * Wraps a JGit Repository and creates one ObjectReader lazily, then shares it across
 * getObjectReader, newRevWalk, newTreeWalk, openObject and peel. close releases that reader before
 * the repository, while closeRepository closes only the repository. Methods marked @SneakyThrows
 * let JGit's checked IOException pass without being declared.
 */
package bravarix;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.ObjectDatabase;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectIdRef;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.SymbolicRef;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;

public class RepoHandle implements Closeable {
    private final Repository repository;
    private ObjectReader reader;

    public RepoHandle(Repository repository) {
        this.repository = repository;
    }

    @Override
    public void close() {
        // Clearing the field lets a later call to sharedReader open a fresh reader.
        if (this.reader != null) {
            this.reader.close();
            this.reader = null;
        }
        this.repository.close();
    }

    /**
     * Leaves the shared reader as it is and always returns true.
     */
    public boolean closeRepository() {
        this.repository.close();
        return true;
    }

    @SneakyThrows
    public ObjectId resolve(String refName) {
        // JGit returns null when the expression resolves to nothing.
        return this.repository.resolve(refName);
    }

    public Map getAllRefs() {
        return this.repository.getAllRefs();
    }

    @SneakyThrows
    public Ref getRef(String name) {
        return this.repository.findRef(name);
    }

    public ObjectDatabase getObjectDatabase() {
        return this.repository.getObjectDatabase();
    }

    public File getGitDir() {
        return this.repository.getDirectory();
    }

    public ObjectReader getObjectReader() {
        return this.sharedReader();
    }

    public RevWalk newRevWalk() {
        return new RevWalk(this.sharedReader());
    }

    public TreeWalk newTreeWalk() throws IOException {
        return new TreeWalk(this.sharedReader());
    }

    public StoredConfig getConfig() {
        return this.repository.getConfig();
    }

    @SneakyThrows
    public ObjectLoader openObject(ObjectId id) {
        return this.sharedReader().open(id, ObjectReader.OBJ_ANY);
    }

    @SneakyThrows
    public Ref peel(Ref ref) {
        // getLeaf follows symbolic refs to the ref that actually holds an object id.
        Ref leaf = ref.getLeaf();
        // Refs that are already peeled, and refs without an object id, are returned unchanged.
        if (!leaf.isPeeled() && leaf.getObjectId() != null) {
            ObjectIdRef peeled;
            try (RevWalk rw = new RevWalk(this.sharedReader())) {
                RevObject obj = rw.parseAny(leaf.getObjectId());
                // An annotated tag is peeled down to the object it finally points at. Any other
                // object is marked as peeled with no separate target.
                if (obj instanceof RevTag) {
                    peeled = new ObjectIdRef.PeeledTag(leaf.getStorage(), leaf.getName(), leaf.getObjectId(), rw.peel(obj).copy());
                } else {
                    peeled = new ObjectIdRef.PeeledNonTag(leaf.getStorage(), leaf.getName(), leaf.getObjectId());
                }
            }

            return withPeeled(ref, peeled);
        } else {
            return ref;
        }
    }

    /**
     * Every walk and read on this handle uses this one reader until close clears it.
     */
    private ObjectReader sharedReader() {
        if (this.reader == null) {
            this.reader = this.repository.newObjectReader();
        }

        return this.reader;
    }

    /**
     * Rebuilds the symbolic chain around the peeled leaf. Peeling HEAD that points at
     * refs/heads/main yields a SymbolicRef named HEAD whose target is the peeled main ref.
     */
    private static Ref withPeeled(Ref ref, ObjectIdRef peeledRef) {
        if (ref.isSymbolic()) {
            Ref sr = withPeeled(ref.getTarget(), peeledRef);
            return new SymbolicRef(ref.getName(), sr);
        } else {
            return peeledRef;
        }
    }
}
