/*
 * Growable LineSequence backed by a list. addLine keys raw bytes by their Arrays.hashCode, the
 * same way LineReaders does.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MutableLineSequence extends LineSequence {

    private final List<LineKey> lines = new ArrayList<>();

    public void add(LineKey line) {
        lines.add(line);
    }

    /**
     * LineKey stores the array without copying it, so changing the array afterwards changes this
     * line's key.
     */
    public void addLine(byte[] bytes) {
        add(new LineKey(Arrays.hashCode(bytes), bytes));
    }

    @Override
    public LineKey getLine(int index) {
        return lines.get(index);
    }

    @Override
    public int size() {
        return lines.size();
    }
}
