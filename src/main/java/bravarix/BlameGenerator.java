package bravarix;

import static bravarix.Check.check;
import static bravarix.Check.notNull;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;

/**
 * @see BlameListener
 */
public final class BlameGenerator
{
	private static final Logger LOG = LoggerFactory.getLogger("bravarix.annotate.generator");

	private final BlameRevision source;
	private final CommitRef commitId;
	private final boolean followMerges;
	private final boolean detectMoves;
	private final Charset charset;
	private final Settings settings;
	private final boolean assertions;

	/**
	 * Looks up the tree entry for the given path at the given commit.
	 *
	 * @param context   Repository context.
	 * @param path      Name of file or directory.
	 * @param commitRef Name of specific commit, or {@code null} for HEAD or fallback ref.
	 * @return Type of tree entry (i.e., whether it is a file or directory).
	 * @throws CacheException On failed operation.
	 */
	public static EntryKind getEntryKind(@NotNull final RepoContext context, @NotNull final RepoPath path, final CommitRef commitRef) throws CacheException
	{
		// Resolution order is the given ref, then HEAD, then the fallback ref. Null is returned
		// only when all three are missing.
		CommitRef ref = commitRef;
		if (ref == null) {
			ref = context.getHeadRef();
			if (ref == null) {
				ref = context.getFallbackRef();
				if (ref == null) {
					// No HEAD or fallback
					return null;
				}
			}
		}

		return new EntryLookup(context).findEntry(path, HashIds.toObjectId(ref));
	}

	/**
	 * <p>Starts a new blame generation.</p>
	 *
	 * @param file       The blamed file in its work tree.
	 * @param commitId   Commit and path specification.
	 * @param source     If not null, the {@link BlamePosition} to continue blame calculation from.
	 * @param context    Repository context.
	 * @return The blame position for the first blame root.
	 * @throws CacheException On failed operation.
	 */
	@SneakyThrows
	public static BlamePosition initBlame(@NotNull WorkTreeFile file, @NotNull CommitId commitId, BlamePosition source, @NotNull RepoContext context)
	{
		try {
			final RepoPath path = commitId.getPath();
			LOG.info("Blame initialization for [" + file + "] " + path);

			if (path.isRoot())
				throw new CacheException("Can't blame repository root.");

			final CommitRef commitRef = commitId.getCommit();
			// The path case is corrected before the entry check, so on a case-insensitive platform
			// a wrongly cased path still finds the file.
			final RepoPath correctPath = correctPathCase(path, commitRef, context);
			if (getEntryKind(context,correctPath,commitRef) != EntryKind.FILE)
				throw new CacheException(correctPath + " is no file at commit " + commitRef);

			CommitId startCommitId = new CommitId(commitRef, correctPath);

			RevCommit commit = context.getRepoHandle().newRevWalk().parseCommit(HashIds.toObjectId(commitRef));
			if (commit == null)
				throw new CacheException("HEAD commit not found");

			BlameRevision blameRevision;
			// When continuing from an earlier position, its revision and start are reused and only
			// the file and start id are replaced.
			if (source != null) {
				blameRevision = BlameRevision.create(source.getRevision(), source.getCommitId(), file, startCommitId);
			} else {
				blameRevision = BlameRevision.create(file, startCommitId);
			}

			return new BlamePosition(blameRevision, startCommitId);
		} catch (IOException e) {
			throw new CacheException(e);
		}
	}


	/**
	 * Creates a new generator for creating blames.
	 *
	 * @param source       What to blame.
	 * @param commitId     Commit passed on to the listener's log graph.
	 * @param followMerges Passed to the log walk.
	 * @param detectMoves  Detect source-code moves and copies.
	 * @param charset      Default character set.
	 * @param settings     Settings for the repository session.
	 */
	public BlameGenerator(@NotNull final BlameRevision source, @NotNull final CommitRef commitId, final boolean followMerges, final boolean detectMoves, @NotNull Charset charset,
		@NotNull final Settings settings)
	{
		this.source = source;
		this.commitId = commitId;
		this.followMerges = followMerges;
		this.detectMoves = detectMoves;
		this.charset = charset;
		this.settings = settings;

		// The config key "assertions" overrides the default. The default is on in debug mode or
		// when the system settings are enabled.
		this.assertions = ConfigUtil.readBoolean("assertions", Debugging.isDebug() || Environment.getSystemSettings().isEnabled());
	}

	/**
	 * <p>Builds a blame.</p>
	 *
	 * @param listener    The event listener.
	 * @param cancelToken Enables interruption of blame calculation.
	 * @throws CancelledException On cancellation by the user.
	 * @throws CacheException     On failed operation.
	 */
	@SneakyThrows
	public void generate(@NotNull final BlameListener listener, @NotNull final CancelToken cancelToken)
	{
		final WorkTreeFile file = source.getPath();

		long startTime = System.currentTimeMillis();

		LOG.info("Blame generation started for " + source);

		listener.onStatus("initializing");

		// Holds (child commit, merge-parent commit) pairs, so each merge parent spawns at most one
		// extra blame root.
		final Set<MatchTuple> processedMatches = new HashSet<>();
		int progress = 0;
		int maxProgress = 0;

		try (RepoSession repoSession = new RepoSession(file, settings)) {

			// Create new move detector.
			final LineSplitter moveDetector = new LineSplitter(detectMoves);

			// Start point for blame.
			final CommitId baseId = source.getStart();

			// Update cache.
			final RepoHandle repoHandle = repoSession.getContext().getRepoHandle();
			final NodeCache cache = new NodeCache(repoHandle.getGitDir());

			listener.onStatus("updating cache");
			// The cache must hold the start commit before LogRunner walks it.
			cache.update(Collections.singleton(baseId.getCommit()), entry -> repoHandle, NodeProgressListener.DUMMY);
			if (assertions) {
				listener.onStatus("asserting cache consistency");
				cache.verify();
			}

			listener.onStatus("building log");

			long t0 = System.currentTimeMillis();
			// Walk the log and collect the blame nodes.
			LogRunner logRunner = new LogRunner(cache);

			final Map<CommitRef, BlameNode> nodesById = new HashMap<>();
			final Map<CommitRef, LogEntry> entriesById = new HashMap<>();

			final List<BlameNode> allNodes = new LinkedList<>();

			// A one-element array lets the walk callback record the options. Only the first
			// visited entry creates them and the initial root.
			final BlameResult[] options = new BlameResult[1];
			final List<BlameRoot> roots = new ArrayList<>();

			logRunner.walk(Collections.singletonList(baseId), followMerges, true, ParentMode.UNCHANGED_AND_PRIMARY_PARENT, repoHandle, entry -> {
				CommitId nodeCommitId = BlameCommit.locationOf(entry);
				BlameNode node = new BlameNode(nodeCommitId, entry);
				nodesById.put(entry.getId(), node);
				entriesById.put(entry.getId(), entry);
				allNodes.add(node);
				if (options[0] == null) {
					CommitId begin = new CommitId(entry.getId(), entry.getEntries()[0].getPath());
					BlameRoot root = new BlameRoot(begin, null);
					BlamePosition position = new BlamePosition(source, begin);
					BlameResult opts = new BlameResult(followMerges, detectMoves, charset, position);

					try {
						// The listener gets the options with an empty graph before the log walk
						// finishes. InterruptException is rethrown unchecked so it can leave the
						// callback.
						listener.onProgress(opts, BlameGraph.empty(), 0, 0);
					} catch (InterruptException e) {
						throw new CancelledException(e);
					}

					options[0] = opts;
					roots.add(root);
				}

				return true;
			}, () -> {
				if (cancelToken.isCancelled()) {
					throw new CancelledException();
				}
			});
			t0 = System.currentTimeMillis() - t0;
			LOG.info("Blame generation subtree log took " + t0 + "ms");

			BlameResult opts = options[0];
			if (opts == null)
				throw new CacheException("Log for " + baseId + " could not be determined (no entries)");

			// Counts the initial root. Every extra root queued at a merge adds one more.
			maxProgress++;

			// We must rewind in order to walk the graph in topological order.
			Collections.reverse(allNodes);

			t0 = System.currentTimeMillis();
			BlameGraph graph = BlameGraph.build(entriesById, opts.getRoot(), cache, repoSession);
			t0 = System.currentTimeMillis() - t0;
			LOG.info("Blame generation blame graph took " + t0 + "ms");

			listener.onProgress(opts, graph, progress, maxProgress);

			t0 = System.currentTimeMillis();
			listener.onGraphReady(cache, commitId, entriesById, repoSession);
			t0 = System.currentTimeMillis() - t0;
			LOG.info("Blame generation log graph took " + t0 + "ms");

			// Build parent/child relationships.
			for (CommitRef id : nodesById.keySet()) {
				// Every parent id must be among the walked entries, and a parent must have a
				// lower index than its child.
				BlameNode node = nodesById.get(id);
				CommitRef[] parentIds = node.entry.getParents();
				for (CommitRef parentId : parentIds) {
					BlameNode parent = nodesById.get(parentId);
					// un-ordered parent reference is an error
					check(node.entry.getIndex() > parent.entry.getIndex());
					linkNodes(node, parent);
				}
			}


			ObjectReader reader = repoHandle.getObjectReader();

			final TreeWalk tw = new TreeWalk(reader);
			tw.setRecursive(true);

			while (roots.size() > 0) {
				// One root's chain walk, blaming and draining all run under the lock on opts.
				// onProgress is called outside it.
				synchronized (opts) {
					// Build the blame chain formed by the current blame root and all
					// nodes that happened before.
					//
					// Such chains are build by walking up the node tree starting from the
					// root node until node that has already been blamed is reached.

					BlameRoot root = roots.remove(0);

					listener.onStatus("processing blame root " + progress + "/" + maxProgress);

					// Follows first parents from the root's start until it reaches a node an
					// earlier root already claimed. That node becomes the boundary.
					BlameNode node = nodesById.get(root.start.getCommit());
					while (node != null) {
						LogEntry entry = node.entry;
						CommitRef commitRef = HashIds.fromAnyObjectId(entry.getCommit());
						RepoPath path = entry.getEntries()[0].getPath();
						CommitId nodeCommitId = new CommitId(commitRef, path);

						// The first node reached is recorded even if it is the boundary. In that
						// case the chain stays empty, and only the link below applies.
						if (root.blamed == null)
							root.blamed = nodeCommitId;

						// A claimed node was blamed by an earlier chain, so its line list must
						// already exist.
						if (node.root != null) {
							root.boundary = node;
							check(opts.getNode(nodeCommitId) != null);
							break;
						}

						root.chain.add(node);
						node.root = root;

						// A newly claimed node must have neither a line list nor a state yet.
						check(opts.getNode(nodeCommitId) == null);
						check(node.state == null);

						node.state = NodeState.processed;

						// Check for commit parents. The first parent is skipped here;
						// it is followed below.
						final CommitRef[] parents = entry.getParents();
						// Parents from index 1 on each become a new root that remembers this node
						// as "from". Index 0 is continued in this loop.
						for (int i = 1; i < parents.length; ++i) {
							BlameNode parent = nodesById.get(parents[i]);
							// un-ordered parent reference is an error
							check(entry.getIndex() > parent.entry.getIndex());
							if (!processedMatches.add(new MatchTuple(commitRef, parent.location.getCommit())))
								continue;

							roots.add(new BlameRoot(parent.location, node));
							maxProgress++;
						}

						// Attempt to continue in a linear manner (i.e., without creating
						// intermediate blame roots).
						node = parents.length > 0 ? nodesById.get(parents[0]) : null;
						// Cancellation is checked once per node, so a long linear history can
						// still be interrupted.
						InterruptException.checkInterrupted(cancelToken);
					}

					// Construct the new blame chain.

					List<BlameNode> chain = root.chain;

					// The chain was gathered newest first and is reversed to oldest first. With a
					// boundary, the oldest node is blamed against the boundary. Without one, the
					// first node is blamed against null, as a first version.
					if (chain.size() >= 1) {
						Collections.reverse(chain);
						BlameLoader loader = new BlameLoader(opts, repoHandle, moveDetector);
						BlameNode previous = null;
						if (root.boundary != null) {
							previous = chain.remove(0);
							loader.blame(toBlameSource(root.boundary), toBlameSource(previous), true);
						}

						for (BlameNode next : chain) {

							// Blame the next commit against the previous commit.
							loader.blame(toBlameSource(previous), toBlameSource(next), false);

							previous = next;
						}

					}

					// Link blame root against the boundary.
					if (root.from != null && root.blamed != null) {
						// The initial root has no "from" node. Every other root links its first
						// reached node after the merge child that spawned it.
						opts.linkAfter(opts.requireNode(root.blamed), opts.requireNode(root.from.location));
					}

					// Relies on allNodes being oldest first. Only the leading nodes whose parents
					// are all completed drain. Non-first parents of a drained merge then get a
					// chance to claim its lines.
					for (BlameNode done : drainCompleted(allNodes)) {
						opts.requireNode(done.location).finish();
						for (int i = 1; i < done.parents.size(); i++) {
							attributeLines(done, done.parents.get(i), opts);
						}
					}
				}

				// Post-increment: reports the count of roots finished before this one.
				listener.onProgress(opts, graph, progress++, maxProgress);
			}

			// Once every root is processed, every node must have drained.
			check(allNodes.isEmpty());

			for (BlameCommit unit : graph.uniqueUnits()) {
				notNull(opts.requireNode(unit.getLocation()));
			}
			synchronized (opts) {
				opts.verify(assertions);
			}

			long delta = System.currentTimeMillis() - startTime;
			LOG.info("Blame generation completed for " + source + " in " + delta + "ms");
			listener.onProgress(opts, graph, progress, maxProgress);
		}
	}

	private static FileEntry toBlameSource(final BlameNode node)
	{
		// Null stands for "no previous version", as for the first node of a chain without a
		// boundary.
		if (node == null)
			return null;
		TreeEntry entry = node.entry.getEntries()[0];
		return new FileEntry(node.location, entry.getId(), entry.getMode());
	}

	private static RepoPath correctPathCase(RepoPath path, CommitRef commitRef, RepoContext context) throws IOException
	{
		// Case correction is done only on case-insensitive platforms. A path not found at the
		// commit is returned unchanged, so the caller's file check reports it.
		if (!Platform.isCaseInsensitive())
			return path;

		RevCommit commit = context.getRepoHandle().newRevWalk().parseCommit(HashIds.toObjectId(commitRef));
		TreeWalk tw = RepoContext.treeWalkFor(context.getRepoHandle(), path, true, commit.getTree());
		if (tw == null)
			return path;

		String correct = tw.getPathString();
		if (Objects.equals(path.toString(), correct)) {
			// path as expected
			return path;
		}
		LOG.debug("Correcting path case to '" + correct + "'");
		return RepoPath.of(correct);
	}

	private static void linkNodes(final BlameNode node, final BlameNode parent)
	{
		// A missing node or parent is skipped. Linking the same pair twice fails the checks below.
		if (node == null || parent == null)
			return;

		check(!node.parents.contains(parent));

		node.parents.add(parent);

		check(!parent.children.contains(node));

		parent.children.add(node);
	}

	/**
	 * Finds topmost completed nodes from <code>pending</code> list. Completed nodes are removed from the list.
	 */
	private static List<BlameNode> drainCompleted(final List<BlameNode> pending)
	{
		// Stops at the first node that is unprocessed or has an incomplete parent. For example,
		// with [A, B, C] where B waits on a parent, only A drains, even if C could.
		List<BlameNode> completed = new ArrayList<>();

		Iterator<BlameNode> it = pending.iterator();
		while (it.hasNext()) {
			BlameNode node = it.next();
			if (node.state != NodeState.processed || !allParentsCompleted(node))
				break;
			// Marked before the next node is tested, so a child later in the same pass sees this
			// parent as completed.
			node.state = NodeState.completed;
			completed.add(node);
			it.remove();
		}

		return completed;
	}

	private static boolean allParentsCompleted(final BlameNode node)
	{
		// A node without parents counts as completed.
		boolean completed = true;
		for (BlameNode p : node.parents) {
			completed &= p.state == NodeState.completed;
		}
		return completed;
	}

	private static void attributeLines(@NotNull BlameNode child, @NotNull BlameNode parent, @NotNull BlameResult options) throws IOException
	{
		// The merge base is searched between the first parent and the given merge parent.
		BlameNode baseNode = findMergeBase(child.parents.size() > 0 ? child.parents.get(0) : child.root.boundary, parent);

		CommitId childLocation = child.location;
		CommitId parentLocation = parent.location;
		CommitId baseLocation = baseNode != null ? baseNode.location : null;

		CommitRef childRef = childLocation.getCommit();
		RepoPath childPath = childLocation.getPath();
		CommitRef parentRef = parentLocation.getCommit();
		RepoPath parentPath = parentLocation.getPath();
		CommitRef baseRef = baseLocation != null ? baseLocation.getCommit() : null;
		RepoPath basePath = baseLocation != null ? baseLocation.getPath() : null;

		BlameLineList childLines = options.requireNode(new CommitId(childRef, childPath));
		BlameLineList parentLines = options.requireNode(new CommitId(parentRef, parentPath));
		BlameLineList baseLines = baseRef != null ? options.requireNode(new CommitId(baseRef, basePath)) : null;

		LineMapper mappings = LineMapper.fromFiles(childLines, parentLines, baseLines);
		if (mappings == null) {
			// no line mapping available
			return;
		}

		for (int i = 0; i < childLines.size(); i++) {
			BlameLine childLine = childLines.get(i);
			FileVersion version = childLine.getVersion();
			if (version == null)
				continue;
			// Only lines still attributed to the merge commit itself are reconsidered. Lines
			// already traced to an older commit keep their origin.
			if (!Objects.equals(version.getCommitId(), childLocation))
				continue;

			// A line with no counterpart in the merge parent stays with the merge commit.
			Integer mapped = mappings.mapLine(i);
			if (mapped == null)
				continue;
			BlameLine parentLine = notNull(parentLines.get(mapped));
			childLine.setOrigin(parentLine.getOrigin(), parentLine.getOriginList(), parentLine.getParentFirst(), parentLine.getParentLast(), parentLine.getParentList(), parentLine.isAdded());
		}
	}

	private static BlameNode findMergeBase(BlameNode a, BlameNode b)
	{
		List<BlameNode> aParents = new ArrayList<>();
		aParents.add(a);
		List<BlameNode> bParents = new ArrayList<>();
		bParents.add(b);

		Set<BlameNode> aSeen = new HashSet<>();
		Set<BlameNode> bSeen = new HashSet<>();

		BlameNode aNode;
		BlameNode bNode;

		// Both queues stay sorted newest first. The side whose head has the higher index steps
		// back a generation, and the first node both heads share is the base. Null is returned
		// when either side runs out.
		while (aParents.size() > 0 && bParents.size() > 0) {
			aNode = aParents.get(0);
			bNode = bParents.get(0);
			if (aNode == bNode) {
				return aNode;
			}
			if (aNode.entry.getIndex() > bNode.entry.getIndex()) {
				aParents.remove(0);
				enqueueParents(aParents, aNode.parents, aSeen);
			} else {
				bParents.remove(0);
				enqueueParents(bParents, bNode.parents, bSeen);
			}
		}

		LOG.debug("No merge base found between " + a + " and " + b);
		return null;
	}

	/**
	 * Negated compare: a higher index, that is a newer node, sorts first.
	 */
	private static final Comparator<BlameNode> NEWEST_FIRST = (a, b) -> -Comparisons.compare(a.entry.getIndex(), b.entry.getIndex());

	private static void enqueueParents(List<BlameNode> queue, List<BlameNode> parents, Set<BlameNode> explored)
	{
		for (BlameNode node : parents) {
			// Each node is queued at most once per side, which bounds the walk by the node count.
			if (explored.add(node))
				CollectionUtils.insertSorted(queue, node, NEWEST_FIRST, false);
		}
	}
}
