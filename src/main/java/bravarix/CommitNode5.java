package bravarix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;

/**
 * Mutable graph node; ids collects the reported ancestors.
 */
public class CommitNode5 extends ObjectNode {

    final List<CommitNode5> parents = new ArrayList<>();
    final Set<CommitNode5> children = new HashSet<>();
    final List<ObjectId> ids = new ArrayList<>();

    CommitNode5 primaryParent;

    protected TreeEntry[] entries;

    boolean visited;
    int sequence;

    public CommitNode5(ObjectId id) {
        super(id);
    }

}
