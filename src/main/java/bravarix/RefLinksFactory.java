/*
 * Builds the links from local branches to the remote branches they track, out of the branch
 * sections of the repository config.
 */
package bravarix;

import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

/**
 * Reads from the repository's branch configuration which remote branch each local branch tracks.
 */
public final class RefLinksFactory {

    private RefLinksFactory() {
    }

    @NotNull
    public static RefLinks create(@NotNull RepoHandle repo) {
        RefLinks links = new RefLinks();
        StoredConfig config = repo.getConfig();
        for (String branch : config.getSubsections(ConfigConstants.CONFIG_BRANCH_SECTION)) {
            String remote = config.getString(ConfigConstants.CONFIG_BRANCH_SECTION, branch, ConfigConstants.CONFIG_KEY_REMOTE);
            String merge = config.getString(ConfigConstants.CONFIG_BRANCH_SECTION, branch, ConfigConstants.CONFIG_KEY_MERGE);
            // Needs both remote and merge; a branch whose remote is "." tracks a branch of the
            // same repository and gets no link.
            if (remote != null && merge != null && !".".equals(remote)) {
                // The merge ref is shortened before naming the remote branch, e.g. refs/heads/main
                // becomes main.
                links.link(RefName.forBranch(branch), RefName.forRemoteBranch(remote, Repository.shortenRefName(merge)));
            }
        }
        return links;
    }
}
