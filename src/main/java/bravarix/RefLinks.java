/*
 * Two-way map between local branches and the tracking refs they are linked to. forward holds one
 * target per local branch, and backward holds the set of local branches per tracking ref.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class RefLinks {
    private final Map forward = new HashMap();
    private final Map backward = new HashMap();

    void link(RefName local, RefName remote) {
        // A pair is recorded only for a refs/heads/ branch and a tracking ref, git-svn included.
        // Any other pair is ignored.
        if (local.isBranch() && remote.isTracking(true)) {
            this.forward.put(local, remote);
            Set set = (Set) this.backward.get(remote);
            if (set == null) {
                set = new LinkedSet();
                this.backward.put(remote, set);
            }

            set.add(local);
        }

    }

    public RefName getTarget(RefName local) {
        return (RefName) this.forward.get(local);
    }

    /**
     * Returns null, not an empty set, for a ref that nothing links to.
     */
    public Set getSources(RefName remote) {
        return (Set) this.backward.get(remote);
    }

    public boolean hasSources(RefName remote) {
        Set srcs = (Set) this.backward.get(remote);
        return srcs != null && srcs.size() > 0;
    }
}
