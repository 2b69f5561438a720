package bravarix;

import java.util.ArrayList;
import java.util.List;

import com.github.difflib.DiffUtils;
import com.github.difflib.algorithm.myers.MyersDiff;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.DeltaType;

/**
 * A character diff on java-diff-utils: the runs of equal characters, as hunks whose new side is
 * in the first text and whose origin side is in the second. When white space is ignored, a run
 * that differs only in white space counts as equal too.
 */
public class DiffAlgorithm {

    private final boolean ignoreWhitespace;

    public DiffAlgorithm(DiffCallback matchCallback, DiffCallback changeCallback, boolean ignoreWhitespace) {
        this.ignoreWhitespace = ignoreWhitespace;
    }

    /**
     * The runs of equal characters of the two texts, in order.
     */
    public List<DiffHunk> diff(String newText, String originText, DiffMonitor monitor) throws DiffException {
        List<DiffHunk> matches = new ArrayList<>();
        List<AbstractDelta<Character>> deltas;
        try {
            deltas = DiffUtils.diff(chars(originText), chars(newText), new MyersDiff<>(), monitor, true).getDeltas();
        } catch (RuntimeException e) {
            throw new DiffException(e);
        }
        for (AbstractDelta<Character> delta : deltas) {
            int originStart = delta.getSource().getPosition();
            int newStart = delta.getTarget().getPosition();
            DiffHunk hunk = new DiffHunk(delta.getType() == DeltaType.EQUAL ? "equal" : "different", originStart, originStart + delta.getSource().size() - 1,
                    newStart, newStart + delta.getTarget().size() - 1);
            if (delta.getType() == DeltaType.EQUAL || ignoreWhitespace && delta.getSource().getLines().stream().allMatch(Character::isWhitespace)
                    && delta.getTarget().getLines().stream().allMatch(Character::isWhitespace)) {
                matches.add(hunk);
            }
        }
        return matches;
    }

    private static List<Character> chars(String text) {
        List<Character> chars = new ArrayList<>(text.length());
        for (int i = 0; i < text.length(); i++) {
            chars.add(text.charAt(i));
        }
        return chars;
    }
}
