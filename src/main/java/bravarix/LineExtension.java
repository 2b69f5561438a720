package bravarix;

import org.jetbrains.annotations.NotNull;

/** A value object representing the result of extending a line to a block of lines.
 *
 * The values are checked to be reasonable. */
class LineExtension {

	/**
	 * All indexes are inclusive: currentStart..currentEnd index the current list, and
	 * previousStart..previousEnd index previousNodes.
	 */
	final int currentStart;
	final int currentEnd;

	final int currentLine;
	final int previousStart;
	final int previousEnd;
	final int previousLine;

	/**
	 * The list that the previous indexes refer to.
	 */
	final @NotNull BlameLineList previousNodes;

	/** Constructs a new Extension.
	 *
	 * @param currentStart   the start line in current (c1)
	 * @param currentEnd     the end line in current (c2)
	 * @param currentLine    the line index this path points to in current
	 * @param previousStart  the lower bound in previous (p1)
	 * @param previousEnd    the upper bound in previous (p2)
	 * @param previousLine   the line index this path points to in previous
	 * @param previousNodes  the list of lines in previous
	 * */
	public LineExtension(
		int currentStart, int currentEnd, int currentLine,
		int previousStart, int previousEnd, int previousLine, @NotNull BlameLineList previousNodes
	) {
		// The pointed-to line must lie inside its block on both sides, otherwise the check fails
		// with the three values.
		Check.check(currentStart <= currentLine && currentLine <= currentEnd, currentStart + " " + currentLine + " " + currentEnd);
		Check.check(previousStart <= previousLine && previousLine <= previousEnd, previousStart + " " + previousLine + " " + previousEnd);

		this.currentStart = currentStart;
		this.currentEnd = currentEnd;
		this.currentLine = currentLine;
		this.previousStart = previousStart;
		this.previousEnd = previousEnd;
		this.previousLine = previousLine;
		this.previousNodes = previousNodes;
	}

	@Override
	public String toString() {
		return "Extension{" +
			"currentStart=" + currentStart +
			", currentEnd=" + currentEnd +
			", currentLine=" + currentLine +
			", previousStart=" + previousStart +
			", previousEnd=" + previousEnd +
			", previousLine=" + previousLine +
			", previousNodes=" + previousNodes +
			'}';
	}
}
