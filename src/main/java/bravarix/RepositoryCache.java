package bravarix;

import java.io.IOException;

/**
 * Keeps the commit-graph cache of the workspace's repository up to date with its refs; with auto
 * refresh, the refresh task does so on a schedule.
 */
public final class RepositoryCache {

    private final Workspace workspace;
    private final ViewController viewController;
    private final GitRepository gitRepository;
    private boolean autoRefresh;

    public RepositoryCache(Workspace workspace, ViewController viewController, CacheStore cacheStore, GitRepository gitRepository) {
        this.workspace = workspace;
        this.viewController = viewController;
        this.gitRepository = gitRepository;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void refresh() throws IOException {
        try (RepoSession session = gitRepository.open(new WorkTreeFile(workspace.getRoot()))) {
            RepoContext context = session.getContext();
            CommitGraph.applyRefs(new NodeCache(context.getRepoHandle().getGitDir()), context, CommitGraph.collectRefs(context));
        }
        viewController.refresh();
    }
}
