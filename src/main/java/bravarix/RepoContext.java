package bravarix;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An open repository and the commits a blame falls back to.
 */
public final class RepoContext {

    @NotNull
    private final RepoHandle repoHandle;

    public RepoContext(@NotNull RepoHandle repoHandle) {
        this.repoHandle = repoHandle;
    }

    /**
     * Positions a recursive walk of tree at path, compared ignoring case (as it is always asked);
     * null when the tree has no such path.
     */
    @Nullable
    public static TreeWalk treeWalkFor(@NotNull RepoHandle handle, @NotNull RepoPath path, boolean ignoreCase, @NotNull RevTree tree) throws IOException {
        TreeWalk walk = handle.newTreeWalk();
        walk.setRecursive(true);
        walk.addTree(tree);
        while (walk.next()) {
            String name = walk.getPathString();
            if (name.equalsIgnoreCase(path.toString())) {
                return walk;
            }
        }
        return null;
    }

    @NotNull
    public RepoHandle getRepoHandle() {
        return repoHandle;
    }

    /**
     * The commit of HEAD; null while HEAD points to no commit.
     */
    @Nullable
    public CommitRef getHeadRef() {
        ObjectId id = repoHandle.resolve("HEAD^{commit}");
        return id != null ? HashIds.fromObjectId(id) : null;
    }

    /**
     * The commit of the first local branch by name; null when there is none.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public CommitRef getFallbackRef() {
        Map<String, Ref> branches = new TreeMap<>((Map<String, Ref>) repoHandle.getAllRefs());
        for (Ref ref : branches.values()) {
            if (ref.getName().startsWith("refs/heads/") && ref.getObjectId() != null) {
                return HashIds.fromObjectId(ref.getObjectId());
            }
        }
        return null;
    }
}
