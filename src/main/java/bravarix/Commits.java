/*
 * Converts a parsed JGit commit into CommitInfo, turning its id, tree and each parent into
 * HashIds.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;

public final class Commits {

    private Commits() {
    }

    /**
     * The commit's details; the commit must be parsed.
     */
    public static CommitInfo of(RevCommit commit) {
        // Parents keep JGit's order, so the first parent stays first.
        List<CommitRef> parents = new ArrayList<>();
        for (RevCommit parent : commit.getParents()) {
            parents.add(HashIds.fromAnyObjectId(parent));
        }
        // Author and committer may be missing, hence ofNullable.
        return new CommitInfo(HashIds.fromAnyObjectId(commit), HashIds.fromAnyObjectId(commit.getTree()),
                PersonStamp.ofNullable(commit.getAuthorIdent()), PersonStamp.ofNullable(commit.getCommitterIdent()),
                0, commit.getFullMessage(), null, parents);
    }
}
