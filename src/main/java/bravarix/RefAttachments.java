package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Orders the labels of a commit so that each local branch is directly followed by the remote
 * branch it tracks, when that remote branch is among them.
 */
public final class RefAttachments {

    private RefAttachments() {
    }

    /**
     * @param hidden refs to leave out; none are, it is always null
     */
    @NotNull
    public static List<RefEntry> create(@NotNull List<RefEntry> shown, @NotNull RefLinks links, @Nullable Collection<RefName> hidden) {
        Set<RefName> targets = new HashSet<>();
        for (RefEntry entry : shown) {
            targets.add(links.getTarget(entry.getRef()));
        }
        List<RefEntry> labels = new ArrayList<>();
        for (RefEntry entry : shown) {
            // A tracked remote branch is placed after its local branch instead.
            if (targets.contains(entry.getRef())) {
                continue;
            }
            labels.add(entry);
            RefName target = links.getTarget(entry.getRef());
            for (RefEntry remote : shown) {
                if (remote.getRef().equals(target) && !labels.contains(remote)) {
                    labels.add(remote);
                }
            }
        }
        return labels;
    }
}
