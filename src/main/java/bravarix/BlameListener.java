package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface BlameListener
{
	/**
	 * Informs about the current status.
	 *
	 * @param status The status text.
	 */
	void onStatus(final String status);

	/**
	 * Called once the commit log has been collected.
	 */
	void onGraphReady(final NodeCache cache, final CommitRef commitId, Map<CommitRef, LogEntry> entriesById, RepoSession session);


	/**
	 * Informs about progress.
	 *
	 * @param progress The current position.
	 * @param total    The maximum number of elements.
	 */
	void onProgress(final BlameResult options, final @NotNull BlameGraph graph, final int progress, final int total);
}
