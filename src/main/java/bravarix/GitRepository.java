package bravarix;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the repositories of files with the session's settings.
 */
public class GitRepository {

    @NotNull
    private final Settings settings;

    public GitRepository(@NotNull Settings settings) {
        this.settings = settings;
    }

    @NotNull
    public Settings getSettings() {
        return settings;
    }

    /**
     * The repository around the file; fails with a CacheException when there is none.
     */
    @SneakyThrows
    @NotNull
    public RepoSession open(@NotNull WorkTreeFile file) {
        return new RepoSession(file, settings);
    }
}
