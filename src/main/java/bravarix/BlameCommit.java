/*
 * Wraps one logged commit as a graph node, keeping its message cut to MAX_MESSAGE_LENGTH, its
 * author stamp (null allowed) and a location that pairs the commit id with the path of the entry's
 * first tree entry.
 */
package bravarix;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameCommit extends BaseNode
{
	/** Maximum length of commit messages. */
	public static final int MAX_MESSAGE_LENGTH = ConfigUtil.readInt("log.graph.commitMessageLength", 10, 100_000, 512);

	@NotNull
	public static String truncateMessage(@NotNull final String message)
	{
		return Text.truncate(message, MAX_MESSAGE_LENGTH);
	}

	@NotNull
	public static CommitId locationOf(LogEntry entry)
	{
		// Only the first tree entry counts, so an entry with an empty array fails here with an
		// index error.
		TreeEntry te = entry.getEntries()[0];
		return new CommitId(entry.getId(), te.getPath());
	}

	/** Truncated commit message. */
	@NotNull
	private final String message;

	@Nullable
	private final PersonStamp author;

	@NotNull private final CommitId location;

	public BlameCommit(@NotNull final LogEntry entry, @NotNull final BlameRevision source)
	{
		super(entry.getId());

		RevCommit commit = entry.getCommit();
		// The message is cut once here, so getMessage never returns the full text.
		this.message = truncateMessage(commit.getFullMessage());
		this.author = PersonStamp.ofNullable(commit.getAuthorIdent());

		location = locationOf(entry);
	}

	@Override
	@NotNull
	public String getMessage() {
		return message;
	}

	/**
	 * @return The commit's author.
	 */
	@Override
	@Nullable
	public PersonStamp getAuthor() {
		return author;
	}

	@NotNull
	public CommitId getLocation()
	{
		return location;
	}
}
