package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LineRangeApplier {


	/**
	 * A null list is skipped. Every element must be a LineSpans.
	 */
	public static void clearBlameLists(List left, List right) {
		if (left != null) {
			clearLines(left);
		}
		if (right != null) {
			clearLines(right);
		}
	}

	/** Calculates the character diff between the two line ranges of the {@link RangeMatch}
	 * and stores the matching spans per line in {@code fromData} and {@code toData}. */
	public static void computeLineDiff(RangeMatch range, List fromLines, List fromData, List toLines, List toData, boolean ignoreWhitespace) {
		// Each data list runs parallel to its lines, one LineSpans per line.
		Check.check(toLines.size() == toData.size());
		Check.check(fromLines.size() == fromData.size());

		// 1. clear the old matches
		clearLines(fromData);
		// Cleared before the early return, so results from an earlier call never remain.
		clearLines(toData);

		// 2. build new text
		LineBlock from = buildBlock(fromLines, range.getRange());
		LineBlock to = buildBlock(toLines, range.getOther());
		// If either side is blank, every line keeps null spans rather than an empty list.
		if (TextUtils.isBlank(from.text) || TextUtils.isBlank(to.text)) {  // nothing to compare
			return;
		}

		// 3. initialize arrays
		initLineRanges(fromData, from);
		// Only lines inside the block get a list, and lines outside it keep null.
		initLineRanges(toData, to);

		// 4. compute the character diff
		DiffCallback callback = new DiffCallback();
		DiffAlgorithm algorithm = new DiffAlgorithm(callback, callback, ignoreWhitespace);
		List matches;
		try {
			matches = algorithm.diff(from.text, to.text, DiffMonitor.DUMMY);
		} catch (DiffException e) {
			// The checked DiffException is rethrown unchecked.
			throw new WrappedException(e);
		}

		// 5. calculate diff and write to arrays
		applyMatches(fromData, matches, from, true);
		// The from side is written with the hunks' new positions and the to side with the old
		// ones.
		applyMatches(toData, matches, to, false);
	}

	private static void clearLines(List data) {
		((List<LineSpans>) data).forEach(e -> e.setSpans(null));
	}

	private static void initLineRanges(List data, LineBlock block) {
		for (int i = block.startIndex; i < block.startIndex + block.lineCount; i++) {
			((LineSpans) data.get(i)).setSpans(new ArrayList<>());
		}
	}

	private static LineBlock buildBlock(List lines, BlameRange range) {
		StringBuilder sb = new StringBuilder();
		List offsets = new ArrayList();
		final int start = range.getStart();
		for (int i = start; i <= range.getEnd(); i++) {
			// E.g. lines "ab" and "c" give text "ab\nc\n" and offsets [0, 3, 5]. The last offset
			// is the text length.
			offsets.add(sb.length());
			sb.append((String) lines.get(i));
			sb.append("\n");
		}
		offsets.add(sb.length());
		return new LineBlock(lines, sb.toString(), start, range.getEnd() - range.getStart() + 1, offsets);
	}

	private static void applyMatches(List data, List matches, LineBlock block, boolean first) {
		for (DiffHunk hunk : (List<DiffHunk>) matches) {
			int matchFrom = first ? hunk.getNewStart() : hunk.getOriginStart();
			int matchTo = first ? hunk.getNewEnd() : hunk.getOriginEnd();

			// A miss becomes the line containing the offset. E.g. offset 4 in [0, 3, 5] gives -3,
			// so the line is 1.
			int firstIndex = Collections.binarySearch(block.offsets, matchFrom);
			if (firstIndex < 0) {
				firstIndex = -(firstIndex + 1) - 1;
			}
			// An offset equal to the text length maps to the end entry, which is not a line.
			if (firstIndex >= block.lineCount) {
				continue;
			}
			int secondIndex = Collections.binarySearch(block.offsets, matchTo);
			if (secondIndex < 0) {
				secondIndex = -(secondIndex + 1) - 1;
			}
			int startOffset = matchFrom - (Integer) block.offsets.get(firstIndex);
			int endOffset;
			if (secondIndex < firstIndex) {
				// set endOffset so that no characters are taken (empty range)
				endOffset = startOffset - 1;
			}
			else {
				endOffset = matchTo - (Integer) block.offsets.get(secondIndex);
			}
			if (firstIndex >= secondIndex) { // match lies within a single line
				Check.notNull(((LineSpans) data.get(block.startIndex + firstIndex)).getSpans()).add(new Span(startOffset, endOffset));
			}
			else {
				// split the match into the following spans:
				// start at startOffset for the first line. end: line end
				// whole line for all lines in between: 0..size
				// start at 0 for the last line up until endOffset
				Check.notNull(((LineSpans) data.get(block.startIndex + firstIndex)).getSpans()).add(new Span(startOffset, ((String) block.lines.get(block.startIndex + firstIndex)).length()));
				for (int i = firstIndex + 1; i < secondIndex; i++) {
					Check.notNull(((LineSpans) data.get(block.startIndex + i)).getSpans()).add(new Span(0, ((String) block.lines.get(block.startIndex + i)).length()));
				}
				Check.notNull(((LineSpans) data.get(block.startIndex + secondIndex)).getSpans()).add(new Span(0, endOffset));
			}
		}
	}

}
