/*
 * Maps a line of a left text to the matching line of a right text through a shared base text.
 * fromFiles turns blame line lists into line sequences, and fromLines finds matching ranges from
 * left to base and from base to right. mapLine picks a range pair that holds the line and
 * estimates the target position from the two range offsets. It then searches that right range for
 * an equal line. map is a separate proportional mapping between two line ranges.
 */
package bravarix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class LineMapper {

    private final LineSequence left, right;
    /**
     * leftMatches ranges pair A in left with B in base; rightMatches ranges pair A in base with B
     * in right, following the argument order in fromLines.
     */
    private final List leftMatches, rightMatches;

    public static LineMapper fromFiles(
            BlameLineList left,
            BlameLineList right,
            BlameLineList base) throws IOException
    {
        final LineSequence leftLines = toLines(left);
        final LineSequence rightLines = toLines(right);
        // A missing base becomes an empty sequence read from an empty stream, so matching proceeds
        // against no base lines instead of failing.
        final LineSequence baseLines = base != null
                ? toLines(base)
                : LineReaders.read(new ByteArrayInputStream(new byte[0]), new byte[]{'\n'});
        // A binary input on any side, or a null left or right, gives no mapper.
        if (leftLines == null || rightLines == null || baseLines == null) {
            return null;
        }
        return fromLines(leftLines, rightLines, baseLines);
    }

    static LineMapper fromLines(
            LineSequence left,
            LineSequence right,
            LineSequence base)
    {
        final List leftMatches = MatchFinder.findMatches(left, base);
        final List rightMatches = MatchFinder.findMatches(base, right);
        return new LineMapper(left, right, leftMatches, rightMatches);
    }

    private LineMapper(
            @NotNull LineSequence left,
            @NotNull LineSequence right,
            @NotNull List leftMatches,
            @NotNull List rightMatches)
    {
        this.left = left;
        this.right = right;
        this.leftMatches = leftMatches;
        this.rightMatches = rightMatches;
    }

    /**
     * Maps line, which lies in first..last, to the line at the same relative place in
     * firstOther..lastOther. When that range is empty, the line before it is taken (or line 0).
     */
    static int map(int first, int last, int line, int firstOther, int lastOther) {
        if (lastOther < firstOther) {
            return Math.max(lastOther, 0);
        }
        return firstOther + (line - first) * (lastOther - firstOther + 1) / (last - first + 1);
    }

    /**
     * Maps line from 'left' to 'right'.
     */
    public Integer mapLine(int leftLine) {
        // The mapping goes left -> base -> right.

        MatchRange left = null;
        // The first left range whose inclusive A span holds the line wins; a line in no matched
        // range has no mapping.
        for (Iterator it = leftMatches.iterator(); it.hasNext(); ) {
            final MatchRange range = (MatchRange) it.next();
            if (range.getBeginA() <= leftLine && leftLine <= range.getEndA()) {
                left = range;
                break;
            }
        }
        if (left == null) {
            return null;
        }
        MatchRange right = null;
        for (Iterator it = rightMatches.iterator(); it.hasNext(); ) {
            final MatchRange range = (MatchRange) it.next();
            // A right range is accepted when the larger of its base bounds reaches left's base
            // start and its base start does not pass the larger of left's base bounds. The first
            // such range in list order is used.
            final int rangeBase = Math.max(
                    range.getBeginA(),
                    range.getEndA());
            final int leftBase = Math.max(
                    left.getBeginB(),
                    left.getEndB());

            // The base range of 'right' must overlap the base range of 'left'.
            if (rangeBase >= left.getBeginB()) {
                if (range.getBeginA() <= leftBase) {
                    right = range;
                    break;
                }
            }
        }
        if (right == null) {
            return null;
        }
        final LineKey leftNode = this.left.getLine(leftLine);
        // Estimated position of the line in 'right'.
        int rightLine = leftLine - left.getBeginA() + left.getBeginB() - right.getBeginA() + right.getBeginB();
        // Search downwards from the estimated line first...
        for (int i = Math.min(right.getEndB(), rightLine); i >= right.getBeginB(); i--) {
            // The first hit at or below the estimate wins, so a closer equal line above is only
            // taken when none lies below within right's B span.
            final LineKey rightNode = this.right.getLine(i);
            if (rightNode.equals(leftNode)) {
                return i;
            }
        }
        // ...then upwards.
        for (int i = Math.max(right.getBeginB(), rightLine + 1); i <= right.getEndB(); i++) {
            final LineKey rightNode = this.right.getLine(i);
            if (rightNode.equals(leftNode)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Copies each line's bytes in order. Null input and binary content both give null, which
     * fromFiles treats as not mappable.
     */
    private static LineSequence toLines(BlameLineList in) {
        if (in != null && !in.isBinary()) {
            final MutableLineSequence out = new MutableLineSequence();
            for (Iterator it = in.getLines().iterator(); it.hasNext(); ) {
                final BlameLine line = (BlameLine) it.next();
                out.addLine(line.getBytes());
            }
            return out;
        } else {
            return null;
        }
    }

}
