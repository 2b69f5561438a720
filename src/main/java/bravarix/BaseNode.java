package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the blame graph or the commit graph, with its parents in that graph, its message,
 * its author and its ref labels.
 */
public abstract class BaseNode extends AbstractCommit {

    private final List<BaseNode> parents = new ArrayList<>();

    protected BaseNode(@NotNull CommitRef sha) {
        super(sha);
    }

    public abstract String getMessage();

    public abstract PersonStamp getAuthor();

    /**
     * The commit id, by which list rows are matched across refreshes.
     */
    @Override
    public Object getValue() {
        return getSha();
    }

    /**
     * The parents in this graph; callers add to the list.
     */
    public List<BaseNode> getParents() {
        return parents;
    }

    /**
     * Sets the ref entries at this commit and the labels shown for them.
     */
    public void setRefs(List refs, List labels) {
        setRefsAndLabels(refs, labels);
    }
}
