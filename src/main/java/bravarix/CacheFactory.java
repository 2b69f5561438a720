package bravarix;

import java.io.File;

public final class CacheFactory {

    private CacheFactory() {
    }

    /**
     * The cache store named name under the cache location.
     */
    public static CacheStore createCacheStore(GitRepository gitRepository, Settings settings, File cacheLocation, ConfigStore config, String name) {
        return new CacheStore(new File(cacheLocation, name));
    }

    public static RepositoryCache createRepositoryCache(GitRepository repository, Workspace workspace, ViewController viewController, CacheStore cacheStore,
                                                        UserFiles userFiles, GitRepository gitRepository) {
        return new RepositoryCache(workspace, viewController, cacheStore, repository);
    }

    /**
     * A query parser, ignoring case when asked, that caches as the policy says.
     */
    public static QueryFactory create(boolean ignoreCase, CachePolicy policy) {
        return new QueryFactory(ignoreCase, policy);
    }
}
