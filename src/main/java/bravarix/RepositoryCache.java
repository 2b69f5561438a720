package bravarix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Keeps the commit-graph cache of the workspace's repository up to date with its refs; with auto
 * refresh, the refresh task does so on a schedule. The time of the last refresh is kept in the
 * cache store.
 */
public final class RepositoryCache {

    private final Workspace workspace;
    private final ViewController viewController;
    private final CacheStore cacheStore;
    private final GitRepository gitRepository;
    private boolean autoRefresh;

    public RepositoryCache(Workspace workspace, ViewController viewController, CacheStore cacheStore, GitRepository gitRepository) {
        this.workspace = workspace;
        this.viewController = viewController;
        this.cacheStore = cacheStore;
        this.gitRepository = gitRepository;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void refresh() throws IOException {
        try (RepoSession session = gitRepository.open(new PathComparator(workspace.getRoot()))) {
            RepoContext context = session.getContext();
            CommitGraph.applyRefs(new NodeCache(context.getRepoHandle().getGitDir()), context, CommitGraph.collectRefs(context));
        }
        File stamp = new File(cacheStore.getDirectory(), "last-refresh");
        stamp.getParentFile().mkdirs();
        Files.writeString(stamp.toPath(), String.valueOf(System.currentTimeMillis()));
        viewController.refresh();
    }
}
