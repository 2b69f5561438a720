/*
 * Wraps a repository-relative path string as a value whose equality, hash and text all come from
 * that string alone, with the empty string marking the root.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A path inside the repository, segments joined by "/"; the empty path is the repository root.
 */
public final class RepoPath {

    @NotNull
    private final String path;

    @NotNull
    public static RepoPath of(@NotNull String path) {
        return new RepoPath(path);
    }

    private RepoPath(@NotNull String path) {
        this.path = path;
    }

    public boolean isRoot() {
        return path.isEmpty();
    }

    @NotNull
    public String[] toSegments() {
        // "".split("/") would give one empty segment, so the root is special-cased to give none;
        // "src/Main.java" gives ["src", "Main.java"].
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RepoPath && Objects.equals(path, ((RepoPath) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
