package bravarix;

import java.util.List;

/** A value object for a block of consecutive lines from one of the compare sides. */
class LineBlock {
	/** The list of all lines of the whole document. */
	final List lines;
	/** The lines of the block, each followed by a newline. */
	final String text;
	/** The index in lines where this block defined by startIndex and lineCount starts. */
	final int startIndex;
	/** The count of all lines the block contains. */
	final int lineCount;
	/** The start offset of each line in text, followed by the length of text. */
	final List offsets;

	/**
	 * Keeps the given references as they are. offsets holds lineCount + 1 entries.
	 */
	public LineBlock(List lines, String text, int startIndex, int lineCount, List offsets) {
		this.lines = lines;
		this.text = text;
		this.startIndex = startIndex;
		this.lineCount = lineCount;
		this.offsets = offsets;
	}
}
