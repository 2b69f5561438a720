/*
 * Builds a commit graph from the node cache. build collects every ref whose target is a commit and
 * feeds that ref set into the cache. It then walks the cache from one start commit with a
 * CommitVisitor, which fills a sha-to-node map and a list in visit order. populateList attaches
 * sorted ref entries to each visited node, and getOrCreateNode keeps one shared node per sha. The
 * graph keeps the map and the visit order; a timestamp-sorted list exists only after sortNodes has
 * run.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

public class CommitGraph {

    private final static Logger log = LoggerFactory.getLogger("bravarix.log.graph");

    @SneakyThrows
    public static RefSet collectRefs(@NotNull RepoContext repo) {
        try {
            final RefSet refs = RefSet.create();
            final RepoHandle repoHandle = repo.getRepoHandle();

            final Map refMap = repoHandle.getAllRefs();
            final RevWalk revWalk = repoHandle.newRevWalk();

            for (final Object refName : refMap.keySet()) {
                final Ref ref = (Ref) refMap.get(refName);

                final Ref peeledRef = repoHandle.peel(ref);
                // The peeled id, when present, is the target of an annotated tag; otherwise the
                // ref's own id is used.
                final ObjectId objectId = peeledRef.getPeeledObjectId() != null
                        ? peeledRef.getPeeledObjectId()
                        : peeledRef.getObjectId();

                RevObject obj = revWalk.parseAny(objectId);
                // Any ref whose target is not a commit is skipped, so every key in the set is a
                // commit id.
                if (!(obj instanceof RevCommit)) {
                    log.debug("Ignoring '" + ref + "' (no commit)");
                    continue;
                }

                // The key is the peeled commit id, not the tag object's id, and CommitVisitor
                // later looks refs up by commit sha.
                refs.add(
                        HashIds.fromObjectId(objectId),
                        RefName.of(ref.getName())
                );
            }

            return refs;
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    public static void applyRefs(
            @NotNull NodeCache cache,
            RepoContext repo,
            RefSet refs)
    {
        final RepoHandle repoHandle = repo.getRepoHandle();

        // The lambda ignores the repository path it is given and returns the same handle for every
        // key, with no progress reported.
        cache.update(refs.keySet(), (repoPath) -> {
            return repoHandle;
        }, NodeProgressListener.DUMMY);
    }

    public static void populateList(
            BaseNode node,
            Set refMap,
            RefLinks linkMap)
    {
        // An empty set still calls setRefs, with two empty lists.
        if (refMap.size() > 0) {
            final List refEntries = new ArrayList<>();
            // Sorting with RefNameComparator gives each node its refs in one fixed order. Each
            // entry records whether the name is a head and whether RefName.isMeta holds for it.
            final List<RefName> refNames = CollectionUtils.sorted(refMap, RefNameComparator.INSTANCE);

            for (final RefName refName : refNames) {
                final RefEntry entry = new RefEntry(refName, refName.isHead(), RefName.isMeta(refName));
                refEntries.add(entry);
            }

            final List attachments = RefAttachments.create(refEntries, linkMap, null);
            node.setRefs(refEntries, attachments);
        } else {
            node.setRefs(Collections.emptyList(), Collections.emptyList());
        }
    }

    /**
     * The cache is updated with the ref set before walkNodes runs. The visitor fills nodes and
     * output in place, and the new graph then takes over both without copying.
     */
    public static CommitGraph build(
            NodeCache cache,
            CommitRef commitSha,
            BlameRevision revision,
            Map logEntries,
            @NotNull RepoSession repoProvider)
    {
        final Map nodes = new HashMap<>();
        final List output = new ArrayList<>();

        final RepoContext repo = repoProvider.getContext();

        final RefSet refs = collectRefs(repo);
        applyRefs(cache, repo, refs);

        final RefLinks refLinks = RefLinksFactory.create(repo.getRepoHandle());

        cache.walkNodes(
                Collections.singleton(commitSha),
                new CommitVisitor(logEntries, nodes, revision, output, refs, refLinks)
        );

        return new CommitGraph(nodes, output);
    }

    // ===

    /**
     * Lock to prevent parallel sorting.
     */
    private final Object lock = new Object();

    /**
     * Maps each commit sha to its single CommitGraphNode, including parent nodes created while
     * linking.
     */
    private final Map nodes;
    /**
     * Nodes in the order the visitor reached them.
     */
    private final List orderedNodes;
    /**
     * Stays null until sortNodes completes, so getSortedNodes returns null before that.
     */
    private List sortedNodes; // lazy on request

    public CommitGraph(Map nodes, List orderedNodes) {
        this.nodes = nodes;
        this.orderedNodes = orderedNodes;
    }

    public List getOrderedNodes() {
        return Collections.unmodifiableList(orderedNodes);
    }

    /**
     * This method synchronizes on this. sortNodes holds that monitor only while reading or
     * publishing the list, so a caller never waits out a running sort and sees either null or the
     * finished list.
     */
    public synchronized List getSortedNodes() {
        return sortedNodes;
    }

    /**
     * Sorts the nodes by timestamp once; later calls return immediately.
     */
    public void sortNodes() {
        // The outer lock lets one thread sort at a time. A second caller waits, then finds
        // sortedNodes set and returns.
        synchronized (lock) {
            synchronized (this) {
                if (sortedNodes != null) {
                    return;
                }
            }

            // Values come in HashMap order, and the stable sort keeps that order among equal
            // timestamps.
            final List<AbstractCommit> list = new ArrayList<AbstractCommit>(nodes.values());

            Collections.sort(list,
                    (commit1, commit2) -> {
                        return Long.compare(commit1.getTimestamp(), commit2.getTimestamp());
                    }
            );

            // createNode runs on every commit in ascending timestamp order before CommitListSorter
            // sees the list.
            for (final Iterator it = list.iterator(); it.hasNext(); ) {
                final AbstractCommit commit = (AbstractCommit) it.next();
                commit.createNode();
            }

            final List sortedNodes = CommitListSorter.sort(list);

            // Publishing under this makes the finished list visible to getSortedNodes.
            synchronized (this) {
                this.sortedNodes = Collections.unmodifiableList(sortedNodes);
            }
        }
    }

    /**
     * Two children sharing a parent sha get the same node: the first call creates and stores it,
     * and the second finds it in nodes. The revision is only used when a node is created.
     */
    static CommitGraphNode getOrCreateNode(
            @NotNull CommitRef commitSha,
            Map nodes,
            BlameRevision revision)
    {
        CommitGraphNode node = (CommitGraphNode) nodes.get(commitSha);
        if (node == null) {
            node = new CommitGraphNode(commitSha, revision);
            nodes.put(commitSha, node);
        }
        return node;
    }

}
