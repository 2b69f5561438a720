package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A path inside the repository, segments joined by "/"; the empty path is the repository root.
 */
public final class CommitRef2 {

    @NotNull
    private final String path;

    @NotNull
    public static CommitRef2 of(@NotNull String path) {
        return new CommitRef2(path);
    }

    private CommitRef2(@NotNull String path) {
        this.path = path;
    }

    public boolean isRoot() {
        return path.isEmpty();
    }

    @NotNull
    public String[] toSegments() {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommitRef2 && Objects.equals(path, ((CommitRef2) o).path);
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
