/*
 * Searches the items of a CommitListView for the next entry that a RefMatcher accepts for a parsed
 * query, and selects it. The search starts from the current selection or from one end of the list,
 * depending on the direction code. It moves one step at a time through wrapIndex and tries each
 * position at most once.
 */
package bravarix;

import java.util.List;

public final class RefFinder extends Finder {
    private final CommitListView list;
    private final RefMatcher matcher;
    private final QueryFactory queryFactory;

    /**
     * Factory entry that checks both arguments before the private constructor touches list.
     */
    public static RefFinder of(CommitListView list, RefMatcher matcher) {
        if (list == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (matcher == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            return new RefFinder(list, matcher);
        }
    }

    private RefFinder(CommitListView list, RefMatcher matcher) {
        // list is used here before the null checks below run. A null list therefore gets the
        // argument-checked exception only through the factory method.
        super(list.getControl());
        if (list == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (matcher == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.list = list;
            this.matcher = matcher;
            this.queryFactory = CacheFactory.create(true, CachePolicy.DEFAULT);
        }
    }

    @Override
    protected boolean findMatch(String query, int direction) {
        if (query == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            List items = this.list.getItems();
            int len = items.size();
            if (len == 0) {
                return false;
            } else {
                // indexOf returns -1 when nothing is selected or the selected item is not in the
                // list. max clamps that to 0, so the search then starts at the first item.
                int sel = Math.max(items.indexOf(this.list.getSelectedItem()), 0);
                int step;
                // -2 starts at the first item going forward. -1 starts one before the selection
                // going backward. 0 starts at the selection itself going forward, and 1 starts one
                // after it going forward. 2 starts at the last item going backward, and any other
                // code throws WrappedException. Example: with five items and the selection at
                // index 3, direction -1 visits 2, 1, 0, then the positions given by wrapIndex.
                if (direction == -2) {
                    sel = 0;
                    step = 1;
                } else if (direction == -1) {
                    sel = this.wrapIndex(sel - 1, len);
                    step = -1;
                } else if (direction == 0) {
                    step = 1;
                } else if (direction == 1) {
                    sel = this.wrapIndex(sel + 1, len);
                    step = 1;
                } else {
                    if (direction != 2) {
                        throw new WrappedException("unexpected " + direction);
                    }

                    sel = len - 1;
                    step = -1;
                }

                // The query is parsed once per search, not once per item.
                Query parsed = this.queryFactory.parse(query);

                // The loop makes at most len checks, so each position is tried once and the loop
                // ends even when nothing matches. Null items are skipped.
                for (int i = 0; i < len; ++i) {
                    RefItem item = (RefItem) items.get(sel);
                    if (item != null && this.matcher.matches(item, parsed)) {
                        this.list.setSelection(true, item);
                        return true;
                    }

                    sel = this.wrapIndex(sel + step, len);
                }

                return false;
            }
        }
    }
}
