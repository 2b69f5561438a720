/*
 * Lookup of rename results keyed by new path.
 */
package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameMap {

    // Maps from current path to old path
    @NotNull
    private final Map<RepoPath,RenameInfo> entries;

    RenameMap(Map<RepoPath,RenameInfo> entries) {
        this.entries = entries;
    }

    @Nullable
    public RenameInfo get(RepoPath path) {
        return entries.get(path);
    }

    @Nullable
    public RenameInfo findByOldPath(RepoPath path) {
        // A linear scan over all values; if several entries share one old path, the one the map
        // yields first is returned.
        for (RenameInfo renameInfo : entries.values()) {
            if (renameInfo.getPath().equals(path))
                return renameInfo;
        }
        return null;
    }

}
