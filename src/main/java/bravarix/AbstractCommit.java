/*
 * Base for commit objects that carry a non-null hash reference, a mutable list of child entries,
 * an optional timestamp and copied lists of refs and labels. The graph node is not built in the
 * constructor. createNode must run before getNode or getSortNode, which throw
 * IllegalStateException while the node is unset. getSortNode hands out that same node.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractCommit implements CommitSource {
    private final List children;
    private final CommitRef sha;
    private CommitNode node;
    /**
     * -1 marks a timestamp that setTimestamp has not set yet.
     */
    private long timestamp = -1L;
    private List refs;
    private List labels;

    protected AbstractCommit(CommitRef sha) {
        this.refs = Collections.emptyList();
        this.labels = Collections.emptyList();
        if (sha == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.sha = sha;
            this.children = new ArrayList();
        }
    }

    @Override
    public final CommitNode getNode() {
        CommitNode node = this.node;
        if (node == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return node;
        }
    }

    public final CommitRef getSha() {
        CommitRef sha = this.sha;
        if (sha == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return sha;
        }
    }

    /**
     * Returns the field directly, without the null check that getSha performs.
     */
    public final CommitRef getShaUnchecked() {
        return this.sha;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    /**
     * Each call replaces any earlier node, and the field is assigned before attach runs.
     */
    public final void createNode() {
        this.node = new CommitNode(this);
        this.node.attach(this);
    }

    /**
     * Returns the live list, so changes made by a subclass affect this commit directly.
     */
    protected final List getChildren() {
        return this.children;
    }

    public final List getLabels() {
        return Collections.unmodifiableList(this.labels);
    }

    /**
     * Non-empty inputs are copied into new ArrayLists, so later edits by the caller do not leak
     * in. Empty inputs become the shared immutable empty list. A null argument fails on size()
     * with NullPointerException.
     */
    public final void setRefsAndLabels(List refs, List labels) {
        this.refs = refs.size() > 0 ? new ArrayList(refs) : Collections.emptyList();
        this.labels = labels.size() > 0 ? new ArrayList(labels) : Collections.emptyList();
    }

    @Override
    public SortNode getSortNode() {
        CommitNode commit = this.getNode();
        if (commit == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return commit;
        }
    }
}
