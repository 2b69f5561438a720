package bravarix;

import java.util.List;

/**
 * Searches the list's items for one the matcher accepts and selects it. Each search looks at every
 * position at most once, starting from a point set by the direction.
 */
public final class RefFinder extends Finder {
    private final CommitListView state;
    private final RefMatcher matcher;
    private final QueryFactory queryFactory;

    public static RefFinder of(CommitListView state, RefMatcher matcher) {
        if (state == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (matcher == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            return new RefFinder(state, matcher);
        }
    }

    private RefFinder(CommitListView state, RefMatcher matcher) {
        // state is used here before the null checks below run. A null state therefore gets the
        // argument-checked exception only through the factory method.
        super(state.getControl());
        if (state == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (matcher == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.state = state;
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
            List idx = this.state.getItems();
            int len = idx.size();
            if (len == 0) {
                return false;
            } else {
                // With no selection, indexOf gives -1, which is clamped so the search starts from
                // the first item.
                int sel = Math.max(idx.indexOf(this.state.getSelectedItem()), 0);
                int step;
                // Direction codes: -2 scans forward from the first item, -1 backward from the
                // previous item, 0 forward from the current one, 1 forward from the next one, and
                // 2 backward from the last item. Any other value throws.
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

                // The query is parsed once, not again for each item.
                Query qu = this.queryFactory.parse(query);

                // The loop runs exactly len times, so it ends even when nothing matches.
                for (int i = 0; i < len; ++i) {
                    RefItem pn = (RefItem) idx.get(sel);
                    // Null entries are skipped without calling the matcher.
                    if (pn != null && this.matcher.matches(pn, qu)) {
                        this.state.setSelection(true, pn);
                        return true;
                    }

                    sel = this.wrapIndex(sel + step, len);
                }

                return false;
            }
        }
    }
}
