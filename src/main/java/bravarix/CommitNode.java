package bravarix;

/**
 * The sort node of a commit of a graph.
 */
public class CommitNode extends SortNode {

    private final AbstractCommit commit;

    public CommitNode(AbstractCommit commit) {
        this.commit = commit;
    }

    /**
     * Registers the commit as a child of each of its parents, so the sorter places it before them.
     */
    void attach(AbstractCommit child) {
        if (child instanceof BaseNode) {
            for (BaseNode parent : ((BaseNode) child).getParents()) {
                parent.getListeners().add(child);
            }
        }
    }

    @Override
    public String toString() {
        return String.valueOf(commit.getShaUnchecked());
    }
}
