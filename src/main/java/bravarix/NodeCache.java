/*
 * Keeps a persistent per-repository store of commit nodes, keyed by raw commit id, each with its
 * parents and a generation number. `update` walks new commits from the given refs with JGit,
 * stopping at commits already stored. It then orders the new commits so that parents come before
 * children and gives them increasing generations. `walkNodes`, `execute` and `verify` read the
 * store back. Every store access happens while holding a monitor shared by all instances using the
 * same cache directory, and each store is opened and closed within a single call.
 */
package bravarix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.SneakyThrows;

import net.openhft.chronicle.hash.locks.InterProcessDeadLockException;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevCommitList;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeCache implements TaskExecutor {

    private static final Logger LOG = LoggerFactory.getLogger("git.nodecache");

    /**
     * One monitor per cache directory, shared by all instances in this process; guarded by
     * synchronizing on the class, and entries are never removed.
     */
    @NotNull
    private static final Map<File, Object> locks = new HashMap<>();

    @NotNull
    private final File directory;

    /**
     * Passed to the store each time it is opened.
     */
    private final int capacity;

    @NotNull
    private final Object lock;

    @SuppressWarnings("resource")
    @Nullable
    static CacheNode readNode(@NotNull AbstractHashId commitId, @NotNull ShaNodeCache store) throws IOException {
        byte[] bytes = store.get(toKey(commitId));
        if (bytes == null) {
            return null;
        }

        return CacheNode.fromBytes(commitId, bytes);
    }

    /**
     * Creates a new file-based node store at a given base directory.
     *
     * @param directory base directory
     */
    public NodeCache(@NotNull final File directory) {
        // Uses a default store capacity of 1000.
        this(directory, 1000);
    }

    public NodeCache(@NotNull final File directory, final int capacity) {
        this.directory = directory;
        this.capacity = capacity;
        // Keyed on the cache subdirectory, so two instances for the same repository serialize
        // their store access.
        this.lock = getLock(getCacheDirectory());
    }

    @Override
    public void execute(@NotNull CacheAction action) throws CacheException {
        synchronized (lock) {
            try (ShaNodeCache store = openStore(false)) {
                action.run(new NodeLookup(store));
            } catch (IOException e) {
                throw new CacheException(e);
            }
        }
    }

    /**
     * Walks the cached nodes starting from the list of roots calling the visitor for each commit that is
     * present in the cache.
     * <p>
     * Note that the walk does not start at the actual refs, but from the roots provided as an argument, so
     * it represents an open-ended constraint on the walk, while the actual {@code activeRefs} argument in
     * {@link NodeCache#update(Set, RepositoryResolver, NodeProgressListener)} represents an amount of refs
     * that causes update to happen.
     *
     * @param roots   roots
     * @param visitor visitor
     */
    @SneakyThrows
    public void walkNodes(@NotNull Set<CommitRef> roots, @NotNull NodeVisitor visitor) {
        synchronized (lock) {
            try (ShaNodeCache store = openStore(false)) {
                Set<Object> visited = new HashSet<>();
                SortedSet<CacheNode> queue = new TreeSet<>((n1, n2) -> {
                    // Negated so larger generations sort first; ties fall back to the id text.
                    int c = -Long.compare(n1.getGeneration(), n2.getGeneration());
                    if (c == 0) {
                        c = n1.getCommitId().name().compareTo(n2.getCommitId().name());
                    }
                    // A TreeSet drops elements that compare equal, so two distinct nodes must
                    // never tie.
                    Check.assertTrue(c != 0 || n1 == n2);
                    return c;
                });

                for (final CommitRef root : roots) {
                    if (visited.add(root)) {
                        queue.add(readRequiredNode(HashIds.toAnyObjectId(root), store));
                    }
                }

                while (!queue.isEmpty()) {
                    CacheNode node = queue.first();
                    queue.remove(node);

                    // The visitor can stop the walk early; unvisited parents are then not loaded.
                    if (!visitor.process(node)) {
                        break;
                    }

                    for (final AbstractHashId parent : node.getParents()) {
                        if (visited.add(parent)) {
                            queue.add(readRequiredNode(parent, store));
                        }
                    }
                }
            } catch (IOException e) {
                throw new CacheException(e);
            }
        }
    }

    /**
     * Updates cache to match current visible state of {@code activeRefs}.
     */
    @SneakyThrows
    public void update(@NotNull Set<CommitRef> activeRefs, @NotNull RepositoryResolver repositoryResolver,
                       @NotNull NodeProgressListener indexingListener) {
        LOG.info("Updating node cache at " + directory);

        RepoHandle repo = repositoryResolver.getRepository(directory);
        // The resolver must return the repository whose git dir is exactly this directory, since
        // the cache is stored beneath it.
        Check.assertTrue(repo.getGitDir().equals(directory));

        RevWalk revWalk = repo.newRevWalk();
        int parsedCommits = 0;
        List<CacheUpdateNode> queue = new ArrayList<>();
        // One update node per commit id, so ancestors shared by several refs or merge parents are
        // parsed and ordered only once.
        Map<AbstractHashId, CacheUpdateNode> parentMap = new HashMap<>();

        // Build commit-node map for our refs
        for (final CommitRef ref : activeRefs) {
            final CacheUpdateNode node = getOrCreateNode(HashIds.toAnyObjectId(ref), parentMap);
            queue.add(node);
        }

        synchronized (lock) {
            // Removes files in the cache directory that match isCacheFile before the store is
            // opened with create enabled.
            deleteStaleFiles();
            try (ShaNodeCache store = openStore(true)) {
                while (!queue.isEmpty()) {
                    CacheUpdateNode node = queue.remove(0);

                    // A commit can be queued by several children; only the first dequeue parses
                    // it.
                    if (node.visited) {
                        continue;
                    }
                    node.visited = true;

                    Check.assertTrue(node.commitTime == 0);
                    Check.assertTrue(node.parents == null);

                    RevCommit commit = revWalk.parseCommit(node.commitId);
                    // Duplicates are dropped here so the parent list satisfies CacheNode's
                    // distinct-parent check.
                    RevCommit[] parents = getUniqueParents(commit);

                    node.parents = new CacheUpdateNode[parents.length];
                    for (int i = 0; i < node.parents.length; i++) {
                        final RevCommit parent = parents[i];
                        node.parents[i] = getOrCreateNode(HashIds.fromAnyObjectId(parent), parentMap);
                    }
                    node.commitTime = commit.getCommitTime();

                    // Replaces the walk after more than 1000 parsed commits so its object cache
                    // does not keep growing.
                    if (++parsedCommits > 1000) {
                        parsedCommits = 0;
                        revWalk.close();
                        revWalk = repo.newRevWalk();
                    }

                    // node already stored
                    CacheNode info = readNode(node.commitId, store);
                    if (info != null) {
                        // track it for later reference by children
                        node.index = info.getGeneration();
                        continue;
                    }

                    // info will be built below
                    for (final CacheUpdateNode parent : node.parents) {
                        node.unresolvedParents.add(parent);

                        parent.children.add(node);
                        queue.add(parent);
                    }

                    // Commit time is in seconds; multiplying by 1000 gives milliseconds, so
                    // 1700000000 becomes 1700000000000.
                    indexingListener.processing(node.commitId, node.commitTime * 1000L);
                }

                // Orders ready nodes by ascending commit time, breaking ties by id text so
                // distinct nodes never compare equal.
                final SortedSet<CacheUpdateNode> queue2 = new TreeSet<>((n1, n2) -> {
                    int c = Comparisons.compare(n1.commitTime, n2.commitTime);
                    if (c == 0) {
                        c = n1.commitId.name().compareTo(n2.commitId.name());
                    }
                    Check.assertTrue(c != 0 || n1 == n2);
                    return c;
                });

                // start with computed parents
                for (final CacheUpdateNode node : parentMap.values()) {
                    if (node.parents == null || node.parents.length == 0 || node.index >= 0) {
                        if (node.visited) {
                            queue2.add(node);
                        }
                    }
                }

                // order nodes in child-after-parent order, starting with computed parents
                final List<CacheUpdateNode> orderedNodes = new ArrayList<>();
                while (!queue2.isEmpty()) {
                    CacheUpdateNode node = queue2.first();
                    queue2.remove(node);
                    orderedNodes.add(node);

                    // Iterates a copy because the children set is modified inside the loop.
                    for (final CacheUpdateNode child : new ArrayList<>(node.children)) {
                        node.children.remove(child);
                        child.unresolvedParents.remove(node);

                        Check.assertTrue(child.visited);

                        // A child becomes ready only when all of its parents have been placed; a
                        // merge M with parents A and B enters the queue after both A and B.
                        if (!child.unresolvedParents.isEmpty()) {
                            continue;
                        }
                        queue2.add(child);
                    }
                }

                // calculate new size required for the store
                int newGenerations = 0;
                // Only nodes without an index are new; stored ones were seeded with their stored
                // generation.
                for (final CacheUpdateNode node : orderedNodes) {
                    if (node.index >= 0) {
                        continue;
                    }
                    newGenerations++;
                }
                // Makes room for every new node plus one further entry before any put.
                store.grow(store.size() + newGenerations + 1);

                // Returns -1 when the meta entry is absent, so the first generation in an empty
                // store is 0.
                long topIndex = readMaxTopIndex(store);
                long currentIndex = topIndex + 1;

                int count = 0;
                try {
                    for (final CacheUpdateNode node : orderedNodes) {
                        if (node.index >= 0) {
                            Check.assertTrue(store.get(toKey(node.commitId)) != null);
                            continue;
                        }

                        int parentCount = node.parents != null ? node.parents.length : 0;
                        AbstractHashId[] parents = new AbstractHashId[parentCount];
                        for (int i = 0; i < parentCount; i++) {
                            final CacheUpdateNode parent = node.parents[i];
                            // Parents come earlier in orderedNodes, so they already have an index,
                            // and currentIndex is strictly greater, which keeps child generations
                            // above parent generations.
                            Check.assertTrue(parent.index >= 0);
                            Check.assertTrue(currentIndex > parent.index);
                            parents[i] = parent.commitId;
                        }

                        // With a stored top index of 41, three new nodes receive 42, 43 and 44,
                        // and 45 is then written as the top index.
                        node.index = currentIndex++;
                        CacheNode cacheNode = CacheNode.of(node.commitId, parents, node.index);
                        byte[] bytes = cacheNode.toBytes();
                        store.put(toKey(cacheNode.getCommitId()), bytes);
                        count++;
                    }
                } finally {
                    // Runs even if a put fails, so generations already handed out are not reused
                    // by the next update.
                    writeMaxTopIndex(currentIndex, store);
                }
                if (count > 0) {
                    // The count includes already-stored seed commits, not only the ones written.
                    LOG.info("Node cache updated with " + orderedNodes.size() + " commits for " + activeRefs.size() + " roots at " + directory);
                }
            } catch (IOException e) {
                throw new CacheException(e);
            }
        }
    }

    /**
     * Starts from the tip commits and visits every reachable parent once. For each node it asserts
     * that the generation does not exceed the stored top index, that no two nodes share a
     * generation, and that every parent is present with a smaller generation.
     */
    public void verify() throws CacheException {
        Set<AbstractHashId> marked = new HashSet<>();
        Set<Long> generations = new HashSet<>();
        synchronized (lock) {
            try (ShaNodeCache store = openStore(false)) {
                long topIndex = readMaxTopIndex(store);
                Set<AbstractHashId> queue = new HashSet<>(findTopNodes(store));
                while (!queue.isEmpty()) {
                    AbstractHashId currentId = queue.iterator().next();
                    queue.remove(currentId);

                    CacheNode node = readRequiredNode(currentId, store);
                    long generation = node.getGeneration();

                    Check.assertTrue(generation <= topIndex);
                    Check.assertTrue(generations.add(generation));

                    for (final AbstractHashId parent : node.getParents()) {
                        CacheNode parentNode = readRequiredNode(parent, store);
                        Check.assertTrue(generation > parentNode.getGeneration());

                        if (marked.add(parent)) {
                            queue.add(parent);
                        }
                    }
                }
            } catch (IOException e) {
                throw new CacheException(e);
            }
        }
    }

    /**
     * Reads through every key so that a Chronicle Map inter-process deadlock shows up, which
     * signals that recovery is needed; any other IOException is logged and treated as no recovery
     * needed.
     */
    public boolean needsRecovery() {
        synchronized (lock) {
            try (ShaNodeCache store = openStore(false)) {
                for (final byte[] ignored : store.keys()) {
                    // force a scan of all keys
                }
                return false;
            } catch (InterProcessDeadLockException e) {
                LOG.warn("Recovery necessary");
                return true;
            } catch (IOException e) {
                // any other exception is fine, the recovery only necessary for ChronicleMap
                LOG.info(e.getMessage());
                return false;
            }
        }
    }

    /**
     * Opens the store in recovery mode, then runs the same key scan while still holding the
     * reentrant monitor; if that scan still reports a deadlock it throws.
     */
    public void recover() throws CacheException {
        LOG.info("Recovering " + getCacheDirectory());
        synchronized (lock) {
            try (ShaNodeCache store = openStore(false, true)) {
                if (!needsRecovery()) {
                    return;
                }
                throw new CacheException("Recovery of cache " +
                        getCacheDirectory() + " not successful, please contact support@vendor.example.");
            } catch (IOException e) {
                throw new CacheException(e);
            }
        }
    }

    /**
     * Deletes only files in the cache directory whose names isCacheFile accepts; returns quietly
     * when the directory does not exist.
     */
    private void deleteStaleFiles() throws CacheException {
        // lock is held by caller
        Check.assertTrue(Thread.holdsLock(lock));
        File dir = getCacheDirectory();
        if (!dir.isDirectory()) {
            return;
        }
        try {
            for (final File file : dir.listFiles()) {
                if (isCacheFile(file)) {
                    FileDeleter.delete(file);
                }
            }
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    private ShaNodeCache openStore(final boolean create) throws IOException {
        return openStore(create, false);
    }

    /**
     * Callers must hold the directory monitor, so the store is opened only from synchronized
     * sections.
     */
    private ShaNodeCache openStore(final boolean create, final boolean recover) throws IOException {
        // lock is held
        Check.assertTrue(Thread.holdsLock(lock));
        return new ShaNodeCache(getCacheDirectory(), capacity, create, recover);
    }

    /**
     * Returns JGit's array unchanged for zero or one parent, or for two distinct ones. Otherwise
     * it keeps the first occurrence of each id in order and logs the rest, so [A, B, A] becomes
     * [A, B].
     */
    private RevCommit[] getUniqueParents(RevCommit commit) {
        RevCommit[] parents = commit.getParents();
        if (parents.length <= 1) {
            return parents;
        }
        if (parents.length == 2 && !AnyObjectId.equals(parents[0], parents[1])) {
            return parents;
        }

        List<RevCommit> unique = new RevCommitList();
        for (final RevCommit parent : parents) {
            boolean known = false;
            for (int j = 0; j < unique.size(); j++) {
                if (AnyObjectId.equals(parent, unique.get(j))) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                unique.add(parent);
            } else {
                LOG.warn("Skipping duplicate parents " + parent.name() + " for commit " + commit.name());
            }
        }
        return unique.toArray(new RevCommit[unique.size()]);
    }

    /**
     * The top index lives under a meta key whose length differs from a commit id, so it never
     * collides with node entries.
     */
    private long readMaxTopIndex(@NotNull ShaNodeCache store) {
        //noinspection resource
        byte[] bytes = store.get("max-top-index".getBytes());
        return bytes != null ? CacheNode.readLong(bytes, 0) : -1;
    }

    /**
     * Encodes the index with the same eight-byte big-endian layout that readMaxTopIndex decodes.
     */
    private void writeMaxTopIndex(long index, @NotNull ShaNodeCache store) {
        //noinspection resource
        store.put("max-top-index".getBytes(), CacheNode.writeLong(index, new byte[Long.BYTES], 0));
    }

    @NotNull
    private Set<AbstractHashId> findTopNodes(@NotNull ShaNodeCache store) {
        Set<AbstractHashId> tips = new HashSet<>();
        Set<AbstractHashId> known = new HashSet<>();
        for (byte[] key : store.keys()) {
            // Commit keys are exactly OBJECT_ID_LENGTH bytes; any other length is a meta entry
            // such as the top index.
            if (key.length != Constants.OBJECT_ID_LENGTH) {
                // meta info
                continue;
            }

            AbstractHashId id = HashIds.fromAnyObjectId(AbstractHashId.fromRaw(key, 0));
            CacheNode value = CacheNode.fromBytes(id, store.get(key));
            tips.add(id);
            Collections.addAll(known, value.getParents());
        }

        tips.removeAll(known);

        return tips;
    }

    @NotNull
    private File getCacheDirectory() {
        // The cache lives in a fixed subdirectory below the repository directory.
        return new File(directory, "/smartgit/logcache");
    }

    @NotNull
    private static Object getLock(@NotNull File directory) {
        Object lock;
        synchronized (NodeCache.class) {
            lock = locks.get(directory);
            if (lock == null) {
                lock = new Object();
                locks.put(directory, lock);
            }
        }
        return lock;
    }

    /**
     * Accepts names made of digits plus a four-character ".sst" or ".log" suffix, names starting
     * with "MANIFEST-", and the exact names CURRENT, LOCK, LOG and LOG.old; "000123.log" passes,
     * while "abc.log" fails to parse and is rejected.
     */
    private static boolean isCacheFile(File file) {
        String name = file.getName();
        if (name.endsWith(".sst") || name.endsWith(".log")) {
            try {
                Integer.parseInt(name.substring(0, name.length() - 4));
                return true;
            } catch (NumberFormatException ignored) {
                return false;
            }
        }

        if (name.startsWith("MANIFEST-")) {
            return true;
        }

        if ("CURRENT".equals(name)) {
            return true;
        }

        if ("LOCK".equals(name)) {
            return true;
        }

        if ("LOG".equals(name) || "LOG.old".equals(name)) {
            return true;
        }

        return false;
    }

    @NotNull
    private static CacheNode readRequiredNode(@NotNull AbstractHashId key, @NotNull ShaNodeCache store) throws IOException {
        CacheNode result = readNode(key, store);
        if (result == null) {
            throw new IOException("Node " + key + " not found.");
        }
        return result;
    }

    @NotNull
    private static byte[] toKey(@NotNull AbstractHashId key) {
        byte[] bytes = new byte[Constants.OBJECT_ID_LENGTH];
        key.copyRawTo(bytes, 0);
        return bytes;
    }

    @NotNull
    private static CacheUpdateNode getOrCreateNode(@NotNull AbstractHashId commitId, @NotNull Map<AbstractHashId, CacheUpdateNode> map) {
        CacheUpdateNode result = map.get(commitId);
        if (result == null) {
            result = new CacheUpdateNode(commitId);
            map.put(commitId, result);
        }
        return result;
    }
}
