/*
 * Builds a match between a blamed line in one file version and the lines it came from in an
 * earlier version. createLinesMatch is the entry point: it gives up early when the result isn't
 * frozen or the line has no origin version. It first tries a creation match from the line's origin
 * line via createCreationMatch. Failing that, extendLines maps the line, and optionally its
 * same-commit neighbours, onto a range of the line's previous list. For lines that aren't removed,
 * the optimization then walks back through ancestor lists while the same block of line objects
 * stays contiguous, so the match can point at the earliest list holding it; debugOutput only logs.
 */
package bravarix;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LinesMatchFactory {
	private static final Logger logger = LoggerFactory.getLogger("bravarix.model.origin.inplace");

	/**
	 * The false flag in the returned tuple appears only when options isn't frozen; every other
	 * path passes true, including those that return no match.
	 */
	@NotNull
	public static MatchTuple createLinesMatch(
		@NotNull BlameLine line,
		@NotNull FileVersion version,
		@NotNull BlameResult options,
		boolean extendsLineToBlock,
		boolean optimizeCreationOrigins
	) {
		logger.debug(() -> "createLinesMatch for " + version.getCommitId() + ":" + line.getList().indexOf(line));

		if(!options.isFrozen()) {
			logger.debug(() -> "createLinesMatch: structureNotFinished");
			return new MatchTuple(null, false);
		}

		BlameLineList currentNodes = options.requireNode(version.getCommitId());

		// A line without an origin version, or whose origin version has no commit id, yields no
		// match but still reports true.
		FileVersion originVersion = line.getOriginVersion();
		CommitId originCommitId = originVersion != null ? originVersion.getCommitId() : null;
		if(originCommitId == null) {
			logger.debug(() -> "createLinesMatch: originatingCommitPath == null");
			return new MatchTuple(null, true);
		}

		// Logging comes before any result is built and has no effect on it.
		debugOutput(line, currentNodes);

		// These values are read before being reassigned at 265, so the current range built at 264
		// carries the origin commit's path and ref, not the previous list's.
		RepoPath previousPath = originCommitId.getPath();
		CommitRef previousRef = originCommitId.getCommit();

		// A creation match takes precedence; the extension below is only tried when
		// createCreationMatch returns null.
		MatchTuple creationMatchTuple = createCreationMatch(version, options, extendsLineToBlock, line, currentNodes);
		if(creationMatchTuple != null) {
			logger.debug(() -> "createLinesMatch: creationMatchTuple=" + creationMatchTuple);
			return creationMatchTuple;
		}

		LineExtension ext = extendLines(line, currentNodes, extendsLineToBlock);

		if(ext == null) {
			logger.debug(() -> "createLinesMatch: ext == null");
			return new MatchTuple(null, true);
		}

		BlameLineList previousNodes = ext.previousNodes;

		final boolean currentRemoved = line.isRemoved();
		final BlameRange current = new BlameRange(previousPath, previousRef, ext.currentStart, ext.currentEnd, ext.currentLine);
		previousRef = previousNodes.getCommitId().getCommit();
		previousPath = previousNodes.getCommitId().getPath();
		final BlameRange previous;
		// For a removed line the extension must collapse to one index, and the end is moved one
		// below it, making the previous range empty; e.g. start = end = line = 7 gives 7..6 with
		// focus 7.
		if(currentRemoved) {
			Check.check(ext.previousStart == ext.previousEnd && ext.previousStart == ext.previousLine);
			previous = new BlameRange(previousPath, previousRef, ext.previousStart, ext.previousEnd - 1, ext.previousLine);
		}
		else {
			previous = new BlameRange(previousPath, previousRef, ext.previousStart, ext.previousEnd, ext.previousLine);
		}

		// The removed case is excluded because its empty previous range would give a block size of
		// zero.
		if(!currentRemoved && optimizeCreationOrigins) { // don't use optimization for removed lines!
			int previousSize = ext.previousEnd - ext.previousStart + 1;

			BlameLine previousNode = previousNodes.get(ext.previousStart);
			logger.debug(() -> "createLinesMatch: optimization (previousSize=" + previousSize + ", previousNode=" + previousNode + ")");

			int previousStart = ext.previousStart;
			int previousFocus = ext.previousLine;
			CommitId previousCommit = new CommitId(previousRef, previousPath);
			// Each step moves to the next ancestor from getAncestor(true) until it returns null or
			// a check below stops the walk.
			for(BlameLineList nextNodes = previousNodes.getAncestor(true); nextNodes != null; nextNodes = nextNodes.getAncestor(true)) {
				// search for the same node in each ancestor
				int previousNodeIndex = nextNodes.indexOf(previousNode);
				// The walk stops if the block's first line is absent, or the block would run past
				// the end; e.g. index 8 and size 3 in a list of 10 needs 11 > 10 lines.
				if(previousNodeIndex == -1 || previousNodeIndex + previousSize > nextNodes.size()) {
					logger.debug(() -> "createLinesMatch: optimization beginning reached");
					break;
				}

				// check if the same block exists in the ancestor
				boolean allPreviousNodesContained = true;
				// Lines are compared by reference, so the ancestor must hold the very same line
				// objects in the same order, not just equal text.
				for(int s = 0; s < previousSize; s++) {
					BlameLine ancestorLine = nextNodes.get(previousNodeIndex + s);
					BlameLine previousBlockLine = previousNodes.get(ext.previousStart + s);
					if(ancestorLine != previousBlockLine) {
						allPreviousNodesContained = false;
						break;
					}
				}
				if(!allPreviousNodesContained) {
					logger.debug(() -> "createLinesMatch: !allPreviousNodesContained");
					break;
				}

				// The focus keeps its offset inside the block; e.g. previous block starting at 3
				// with focus 4, found at 10 in the ancestor, gives focus 11.
				previousStart = previousNodeIndex;
				previousFocus = previousNodeIndex + (ext.previousLine - ext.previousStart);
				previousCommit = nextNodes.getCommitId();
				logger.debug(() -> "createLinesMatch: optimization step");
			}

			// If the first ancestor already fails, this is just the block in previous itself under
			// previousRef and previousPath.
			final BlameRange previousOriginatingBlock = new BlameRange(
				previousCommit.getPath(),
				previousCommit.getCommit(),
				previousStart,
				previousStart + previousSize - 1,
				previousFocus
			);

			logger.debug(() -> "createLinesMatch: previousOriginatingBlock=" + previousOriginatingBlock);
			// The previous range itself travels as the third argument, and the removed flag is
			// always false here.
			return new MatchTuple(
				RangeMatch.inPlace(current, previousOriginatingBlock, previous, false),
				true
			);
		}
		else {
			// Without the optimization no third range is given, and the removed flag is passed
			// through.
			var result = new MatchTuple(
				RangeMatch.inPlace(current, previous, null, currentRemoved),
				true
			);
			logger.debug(() -> "createLinesMatch: removed=" + currentRemoved + ", optimizeCreationOrigins=" + optimizeCreationOrigins + ", tupe=" + result);
			return result;
		}
	}

	/** Creates a match between a line and its parent line in another commit, or returns null if there is none.
	 * If extendsLineToBlock is true, the ranges of adjacent lines with the same commit are matched instead of the single lines. */
	private static MatchTuple createCreationMatch(
		FileVersion version,
		BlameResult options,
		boolean extendsLineToBlock,
		BlameLine nextBlameLine,
		BlameLineList nextNode
	) {
		// A binary list has no line structure to match, so no creation match is possible.
		if(nextNode.isBinary()) { // if any is, all are
			return null;
		}
		int nextLine = nextNode.indexOf(nextBlameLine);
		if(nextLine < 0) {
			return null;
		}

		// The origin is the parent line this line was derived from; without one there is nothing
		// to pair.
		BlameLine parentBlameLine = nextBlameLine.getOrigin();
		if(parentBlameLine == null) {
			return null;
		}
		CommitId preHistoryCommit = Check.notNull(parentBlameLine.getVersion()).getCommitId();
		CommitId postHistoryCommit = version.getCommitId();
		// An origin in the same commit as this version is not a creation step, so the caller falls
		// back to extending the line.
		if(preHistoryCommit.equals(postHistoryCommit)) {
			return null;
		}

		var parentNode = options.requireNode(preHistoryCommit);
		if(parentNode.isBinary()) { // if any is, all are
			return null;
		}

		int parentLine = parentNode.indexOf(parentBlameLine);
		// The origin line must be present in its own version's list; a missing one fails the check
		// instead of returning null.
		Check.check(parentLine >= 0);

		RepoPath parentPath = preHistoryCommit.getPath();
		CommitRef parentRef = preHistoryCommit.getCommit();

		// Without block extension both ranges are single lines whose start, end and focus all
		// equal the line's index.
		if(!extendsLineToBlock) {
			var match = RangeMatch.creation(
				new BlameRange(postHistoryCommit.getPath(), postHistoryCommit.getCommit(), nextLine, nextLine, nextLine),
				new BlameRange(parentPath, parentRef, parentLine, parentLine, parentLine)
			);

			return new MatchTuple(
				match,
				true
			);
		}

		// Each side is widened independently, so the two ranges may differ in length and position.
		MatchTuple currentRange = findCreationRange(nextBlameLine, nextNode);
		MatchTuple parentRange = findCreationRange(parentBlameLine, parentNode);

		var match = RangeMatch.creation(
			new BlameRange(
				postHistoryCommit.getPath(),
				postHistoryCommit.getCommit(),
				(Integer) currentRange.getFirst(),
				(Integer) currentRange.getSecond(),
				nextLine
			),
			new BlameRange(parentPath, parentRef, (Integer) parentRange.getFirst(), (Integer) parentRange.getSecond(), parentLine)
		);

		return new MatchTuple(
			match,
			true
		);
	}

	/** Finds the range of adjacent lines around {@code line} that share its commit. */
	@NotNull
	private static MatchTuple findCreationRange(
		BlameLine line,
		BlameLineList lines
	) {
		// Walks outward from the line while neighbours carry an equal commit id; e.g. commit ids X
		// A A A Y with the line at 2 give (1, 3) as first and second.
		int currentLineIndex = lines.indexOf(line);
		Check.check(currentLineIndex >= 0);
		CommitId commitId = Check.notNull(line.getCommitId());

		// extend range before
		int currentFromLineIndex = currentLineIndex;
		while(currentFromLineIndex > 0 && Objects.equals(commitId, lines.get(currentFromLineIndex - 1).getCommitId())) {
			currentFromLineIndex--;
		}

		// extend range afterwards
		int currentToLineIndex = currentLineIndex;
		while(currentToLineIndex < lines.size() - 1 && Objects.equals(commitId, lines.get(currentToLineIndex + 1).getCommitId())) {
			currentToLineIndex++;
		}
		return new MatchTuple(currentFromLineIndex, currentToLineIndex);
	}

	/** Finds the ancestor lines in previous of line in current. */
	@Nullable
	private static LineExtension extendLines(
		BlameLine line,
		BlameLineList currentNodes,
		boolean extendLineToBlock
	) {
		logger.debug(() -> "extend (extendsLineToBlock=" + extendLineToBlock + ")");
		// Binary lists carry no line mapping, so no extension can be built.
		if(currentNodes.isBinary()) { // if any is, all are
			logger.debug(() -> "extend: binary");
			return null;
		}
		int currentLineIndex = currentNodes.indexOf(line);
		if(currentLineIndex < 0) {
			logger.debug(() -> "extend: currentLineIndex < 0");
			return null;
		}

		// The line's own previous range is given by its previous start and end lines within its
		// previous list; without all three, or with a binary list, there is nothing to map to.
		BlameLine previousStartLine = line.getPreviousStart();
		BlameLine previousEndLine = line.getPreviousEnd();
		BlameLineList previousNodes = line.getPreviousList();
		if(previousStartLine == null || previousEndLine == null || previousNodes == null || previousNodes.isBinary()) {
			logger.debug(() -> "extend: no nodes");
			return null;
		}

		CommitId commitId = Check.notNull(line.getCommitId());

		int previousStartLineIndex = previousNodes.indexOf(previousStartLine);
		int previousEndLineIndex = previousNodes.indexOf(previousEndLine);
		// Both ends must lie in the previous list with start not after end; a broken mapping fails
		// here.
		Check.check(previousStartLineIndex >= 0);
		Check.check(previousEndLineIndex >= 0);
		Check.check(previousEndLineIndex >= previousStartLineIndex);

		logger.debug(() -> "extend: previousFromLineIndex=" + previousStartLineIndex);
		logger.debug(() -> "extend: previousToLineIndex=" + previousEndLineIndex);

		// Growing upward stops at a line of another commit, a line without a previous start, or
		// one whose previous start lies outside this previous list; each accepted line can only
		// lower previousBlockStart to its previous start index.
		int currentStartLineIndex = currentLineIndex;
		int previousBlockStart = previousStartLineIndex;
		if(extendLineToBlock) {
			logger.debug(() -> "extend: start");
			while(currentStartLineIndex > 0) {
				// decrease currentLineIndex and previousLineIndex by the same amount
				var lineAbove = currentNodes.get(currentStartLineIndex - 1);
				if(!Objects.equals(commitId, lineAbove.getCommitId())) {
					logger.debug(() -> "extend: !equals");
					break;
				}

				BlameLine abovePrevious = lineAbove.getPreviousStart();
				if(abovePrevious == null) {
					logger.debug(() -> "extend: previousNode == null");
					break;
				}

				int abovePreviousIndex = previousNodes.indexOf(abovePrevious);
				if(abovePreviousIndex != -1) {
					currentStartLineIndex--;
					previousBlockStart = Math.min(previousBlockStart, abovePreviousIndex);
					logger.debug(() -> "extend: start decreased");
				}
				else {
					logger.warn("Invalid start index");
					break;
				}
			}
			int finalCurrentStartLineIndex = currentStartLineIndex;
			int finalPreviousStartLineIndex = previousBlockStart;
			logger.debug(() -> "extend: final currentStartIndex=" + finalCurrentStartLineIndex + ",previousStartIndex=" + finalPreviousStartLineIndex);
		}

		// Growing downward mirrors the upward step, and previousBlockEnd is raised using the
		// previous start index of each line below, not its previous end.
		int currentEndLineIndex = currentLineIndex;
		int previousBlockEnd = previousEndLineIndex;
		if(extendLineToBlock) {
			logger.debug(() -> "extend: end");
			while(currentEndLineIndex < currentNodes.size() - 1) {
				// increase currentLineIndex and previousLineIndex by the same amount
				BlameLine lineBelow = currentNodes.get(currentEndLineIndex + 1);
				if(!Objects.equals(commitId, lineBelow.getCommitId())) {
					logger.debug(() -> "extend: !equals");
					break;
				}

				BlameLine belowPrevious = lineBelow.getPreviousStart();
				if(belowPrevious == null) {
					logger.debug(() -> "extend: previousNode == null");
					break;
				}

				int belowPreviousIndex = previousNodes.indexOf(belowPrevious);
				if(belowPreviousIndex != -1) {
					currentEndLineIndex++;
					previousBlockEnd = Math.max(previousBlockEnd, belowPreviousIndex);
					logger.debug(() -> "extend: end increased");
				}
				else {
					logger.warn("Invalid start index");
					break;
				}
			}
			int finalCurrentEndLineIndex = currentEndLineIndex;
			int finalPreviousEndLineIndex = previousBlockEnd;
			logger.debug(() -> "extend: final currentEndIndex=" + finalCurrentEndLineIndex + ", previousEndIndex=" + finalPreviousEndLineIndex);
		}

		// skip empty lines at the start of the previous range
		int previousEmptyStartLineIndex = previousStartLineIndex;
		logger.debug(() -> "extend: previousLineIndex=" + previousStartLineIndex);
		while(previousEmptyStartLineIndex < previousEndLineIndex && isEmptyLine(previousNodes.get(previousEmptyStartLineIndex))) {
			previousEmptyStartLineIndex++;
			logger.debug(() -> "extend: empty line");
		}

		LineExtension ext = new LineExtension(
			currentStartLineIndex, currentEndLineIndex, currentLineIndex,
			previousBlockStart, previousBlockEnd, previousEmptyStartLineIndex,
			previousNodes
		);

		logger.debug(() -> "extend: result=" + ext);

		return ext;
	}

	/**
	 * A line counts as empty when its UTF-8 text is blank, so whitespace-only lines are skipped
	 * too.
	 */
	private static boolean isEmptyLine(BlameLine line) {
		return TextUtils.isBlank(line.getText(StandardCharsets.UTF_8));
	}

	/** Logs the lines around {@code line} that share its commit, together with their previous lines, if debug logging is enabled. */
	private static void debugOutput(BlameLine line, BlameLineList currentNodes) {
		// All the scanning below is skipped when debug logging is off.
		if(!logger.isDebugEnabled()) {
			return;
		}

		if(currentNodes.isBinary()) { // if any is, all are
			logger.debug("debugOutput: nodes are binary");
			return;
		}
		int currentLine = currentNodes.indexOf(line);
		if(currentLine < 0) {
			logger.debug("debugOutput: currentLineIndex < 0");
			return;
		}

		BlameLine previousStartNode = line.getPreviousStart();
		BlameLine previousEndNode = line.getPreviousEnd();
		BlameLineList previousNodes = line.getPreviousList();
		if(previousStartNode == null || previousEndNode == null || previousNodes == null || previousNodes.isBinary()) {
			logger.debug("debugOutput: no nodes");
			return;
		}

		CommitId commitId = Check.notNull(line.getCommitId());
		BlameLine previousLine = null;

		// Same neighbour scan as findCreationRange, giving the run of lines that share this line's
		// commit.
		int currentFromLineIndex = currentLine;
		while(currentFromLineIndex > 0 && Objects.equals(commitId, currentNodes.get(currentFromLineIndex - 1).getCommitId())) {
			currentFromLineIndex--;
		}
		int currentToLineIndex = currentLine;
		while(currentToLineIndex < currentNodes.size() - 1 && Objects.equals(commitId, currentNodes.get(currentToLineIndex + 1).getCommitId())) {
			currentToLineIndex++;
		}

		for(int currentLineIndex = currentFromLineIndex; currentLineIndex <= currentToLineIndex; currentLineIndex++) {
			BlameLine currentBlameLine = currentNodes.get(currentLineIndex);

			StringBuilder sb = new StringBuilder();
			// Each row holds the index padded to six, the line's commit, at most 20 characters of
			// text with tabs shown as \t, and the parent index or -1 when the origin or parent
			// list is missing.
			sb.append(TextUtils.padding(String.valueOf(currentLineIndex), 6, 0, ' '));
			sb.append(" ");
			sb.append(CommitIdFormatter.format(Check.notNull(currentBlameLine.getVersion()).getCommitId().getCommit()));
			sb.append(" ");
			sb.append(TextUtils.truncate(currentBlameLine.getText(StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));
			BlameLine parentBlameLine = currentBlameLine.getOrigin();
			BlameLineList parentBlameNode = currentBlameLine.getParentList();
			int parentLine = parentBlameLine != null && parentBlameNode != null ? parentBlameNode.indexOf(parentBlameLine) : -1;
			sb.append(" ");
			sb.append(TextUtils.padding(String.valueOf(parentLine), 6, 0, ' '));
			String lineColumns = sb.toString();

			previousStartNode = currentBlameLine.getPreviousStart();
			previousEndNode = currentBlameLine.getPreviousEnd();
			previousNodes = currentBlameLine.getPreviousList();
			// A line without previous information is logged with its own columns only.
			if(previousStartNode == null || previousEndNode == null || previousNodes == null) {
				logger.debug(lineColumns);
				continue;
			}

			int previousStartLineIndex = previousNodes.indexOf(previousStartNode);
			int previousEndLineIndex = previousNodes.indexOf(previousEndNode);

			// The first previous line shares the row with the current line's columns; the rest are
			// indented by the width of those columns so they line up beneath.
			boolean first = true;
			for(int previousLineIndex = previousStartLineIndex; previousLineIndex <= previousEndLineIndex; previousLineIndex++) {
				previousLine = previousNodes.get(previousLineIndex);

				logger.debug((first ? lineColumns : TextUtils.padding("", lineColumns.length(), ' ')) + " "
							+ CommitIdFormatter.format(Check.notNull(previousNodes.getVersion()).getCommitId().getCommit()) + " " + TextUtils.padding(String.valueOf(previousLineIndex), 6, 0, ' ') + " " + CommitIdFormatter.format(Check.notNull(previousLine.getVersion()).getCommitId().getCommit()) + " " + TextUtils.truncate(previousLine.getText(StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));
				first = false;
			}
		}
	}
}
