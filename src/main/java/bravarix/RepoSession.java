/*
 * Opens the git repository that contains a working-tree file, searching upward from that file with
 * JGit, and holds it in a RepoContext until close releases the handle. The constructor throws
 * CacheException when no repository encloses the file or it cannot be opened.
 */
package bravarix;

import java.io.IOException;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * The repository around the blamed file, open until the session is closed.
 */
public final class RepoSession implements AutoCloseable {

    @NotNull
    private final RepoContext context;

    public RepoSession(@NotNull WorkTreeFile path, @NotNull Settings settings) throws CacheException {
        FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(path.getFile());
        // findGitDir leaves the git directory null when no enclosing repository was found, so
        // build is never tried then.
        if (builder.getGitDir() == null) {
            throw new CacheException(path + " is not inside a git repository.");
        }
        try {
            this.context = new RepoContext(new RepoHandle(builder.build()));
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    @NotNull
    public RepoContext getContext() {
        return context;
    }

    @Override
    public void close() {
        context.getRepoHandle().close();
    }
}
