package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds a line of one version of a blamed file in another version of it.
 */
public final class LineFinder {

    @NotNull
    private final BlameResult result;

    public LineFinder(@NotNull BlameResult result) {
        this.result = result;
    }

    /**
     * The index in version to of line in version from: the same line, the line it replaced
     * there, or the line there that replaced it; null when the line is in none of these.
     */
    @Nullable
    public Integer findLine(int line, @NotNull CommitId from, @NotNull CommitId to) {
        BlameLineList source = result.requireNode(from);
        BlameLineList target = result.requireNode(to);
        if (line >= source.size()) {
            return null;
        }
        BlameLine start = source.get(line);
        for (BlameLine older = start; older != null; older = older.getPreviousStart()) {
            int index = target.indexOf(older);
            if (index >= 0) {
                return index;
            }
        }
        for (int i = 0; i < target.size(); i++) {
            for (BlameLine older = target.get(i); older != null; older = older.getPreviousStart()) {
                if (older == start) {
                    return i;
                }
            }
        }
        return null;
    }
}
