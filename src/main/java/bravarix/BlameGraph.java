package bravarix;

import static bravarix.Check.check;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BlameGraph {
	/**
	 * A map containing all commits related to the blame.
	 */
	private final Map<CommitRef, BlameCommit> unitsByCommit;
	private final List<BlameCommit> sortedUnits;

	/**
	 * @return An empty blame graph.
	 */
	@NotNull
	public static BlameGraph empty() {
		// An empty graph has no sorted units, and the sorter is skipped.
		return new BlameGraph(new HashMap<CommitRef, BlameCommit>());
	}

	/**
	 * Builds a blame graph from the result of a blame generation.
	 *
	 * @param cache  The blame cache.
	 * @param source The blame source.
	 * @return The blame graph instance.
	 */
	@NotNull
	public static BlameGraph build(final Map<CommitRef, LogEntry> entriesById, @NotNull BlameRevision source, @NotNull NodeCache cache, @NotNull RepoSession repoSession) {
		final Map<CommitRef, BlameCommit> unitsByCommit = new HashMap<>();

		// Create the unitsByCommit.

		for (CommitRef id : entriesById.keySet()) {
			LogEntry entry = entriesById.get(id);
			// unitFor reuses the unit per commit, so a parent's unit is the same object as the
			// unit built for its own entry.
			BlameCommit unit = unitFor(entry, unitsByCommit, source);
			CommitRef[] parentIds = entry.getParents();
			for (CommitRef parentId: parentIds) {
				LogEntry parent = entriesById.get(parentId);
				// un-ordered parent reference is an error
				check(entry.getIndex() > parent.getIndex());
				unit.getParents().add(unitFor(parent, unitsByCommit, source));
			}
		}

		final RepoContext ctx = repoSession.getContext();
		RefSet refs = CommitGraph.collectRefs(ctx);

		CommitGraph.applyRefs(cache, ctx, refs);

		RefLinks links = RefLinksFactory.create(ctx.getRepoHandle());
		RefSet relations = ReachabilityCalculator.computeReachability(entriesById.keySet(), refs, cache);

		for (CommitRef id : unitsByCommit.keySet()) {
			CommitGraph.populateList(unitsByCommit.get(id), relations.get(id), links);
		}

		return new BlameGraph(unitsByCommit);
	}

	private BlameGraph(@NotNull Map<CommitRef, BlameCommit> unitsByCommit) {
		this.unitsByCommit = unitsByCommit;

		List<BlameCommit> commits = new ArrayList<>(unitsByCommit.values());
		// Timestamps come from unitFor as Long.MAX_VALUE minus the index. Index 5 gives MAX-5 and
		// sorts before index 0 at MAX, so newer units are first.
		Collections.sort(commits, (u,z) -> Long.compare(u.getTimestamp(),z.getTimestamp()));
		for(AbstractCommit u : commits) {
			u.createNode();
		}

		this.sortedUnits = commits.size() > 0 ? Collections.unmodifiableList(CommitListSorter.sort(commits)): Collections.<BlameCommit>emptyList();
	}

	/**
	 * @return A set with all units.
	 */
	@NotNull
	public Set<BlameCommit> uniqueUnits() {
		// A fresh set on each call. Changing it does not affect the graph.
		return new HashSet<BlameCommit>(unitsByCommit.values());
	}

	@NotNull
	public List<BlameCommit> getSortedUnits()
	{
		return this.sortedUnits;
	}

	/**
	 * @return {@code true} if this graph contains no commits,
	 * {@code false} otherwise.
	 */
	public boolean isEmpty() {
		return unitsByCommit.isEmpty();
	}

	@NotNull
	private static BlameCommit unitFor(LogEntry entry, final Map<CommitRef, BlameCommit> units, final BlameRevision source)
	{
		BlameCommit unit = units.get(entry.getId());
		if (unit == null) {
			unit = new BlameCommit(entry, source);
			unit.setTimestamp(Long.MAX_VALUE - entry.getIndex());
			units.put(entry.getId(), unit);
		}
		return unit;
	}

}
