package bravarix;

/**
 * Chooses which parents a history walk follows; only ALL_PARENTS collects the whole walk before
 * emitting.
 */
public enum ParentMode {

    /**
     * Only walk to primary parent (=first parent) nodes, ignore other parents.
     */
    PRIMARY_PARENT_ONLY,

    /**
     * When navigating from child to parent, only keep those nodes that are still
     * unchanged.
     */
    UNCHANGED_PARENT_ONLY,

    /**
     * When navigating from child to parent, only keep those nodes that are still
     * unchanged or the primary parent.
     */
    UNCHANGED_AND_PRIMARY_PARENT,

    /**
     * When navigating from child to parent, keep all parents.
     */
    ALL_PARENTS

}
