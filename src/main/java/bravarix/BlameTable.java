/*
 * Immutable snapshot of blame rows together with the version, tab size and author and date flags
 * the gutter renders. showing derives a copy with other flags. The commit, author and date lists
 * are rebuilt from the rows on every call and are not cached.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a shown blame with the file version they belong to, its tab size, and the labels
 * of the gutter's columns.
 */
public final class BlameTable {

    private final List<BlameRow> rows;
    private final FileVersion version;
    private final int tabSize;
    private final boolean showAuthor;
    private final boolean showDate;

    public static BlameTable of(List<BlameRow> rows, FileVersion version, int tabSize) {
        return new BlameTable(rows, version, tabSize, true, true);
    }

    public static BlameTable empty() {
        // Null version and tab size 0; BlameTextView skips setTabs for a tab size that is not
        // positive.
        return of(Collections.emptyList(), null, 0);
    }

    private BlameTable(List<BlameRow> rows, FileVersion version, int tabSize, boolean showAuthor, boolean showDate) {
        this.rows = rows;
        this.version = version;
        this.tabSize = tabSize;
        this.showAuthor = showAuthor;
        this.showDate = showDate;
    }

    /**
     * The same table with the author and date columns shown or not.
     */
    public BlameTable showing(boolean author, boolean date) {
        return new BlameTable(rows, version, tabSize, author, date);
    }

    public FileVersion getVersion() {
        return version;
    }

    public int getTabSize() {
        return tabSize;
    }

    /**
     * The commits of the rows, each once.
     */
    public List<CommitInfo> getCommits() {
        // LinkedHashSet keeps first-seen order without duplicates: rows with commits A, B, A give
        // [A, B]. A null commit from a row is kept once as well.
        Set<CommitInfo> commits = new LinkedHashSet<>();
        for (BlameRow row : rows) {
            commits.add(row.getCommit());
        }
        return new ArrayList<>(commits);
    }

    public List<String> getAuthors() {
        Set<String> authors = new LinkedHashSet<>();
        for (CommitInfo commit : getCommits()) {
            // getCommits may hold null, which is skipped here; a null author name becomes the
            // empty label, so several null-named commits give one "".
            if (commit != null) {
                authors.add(getAuthorLabel(commit.getAuthorName()));
            }
        }
        return new ArrayList<>(authors);
    }

    public List<String> getDates() {
        Set<String> dates = new LinkedHashSet<>();
        for (CommitInfo commit : getCommits()) {
            // Commits without an author date add nothing, so this list can be shorter than the
            // commit list.
            if (commit != null && commit.getAuthorDate() != null) {
                dates.add(getDateLabel(commit.getAuthorDate()));
            }
        }
        return new ArrayList<>(dates);
    }

    public boolean isShowAuthor() {
        return showAuthor;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public String getAuthorLabel(String author) {
        return author != null ? author : "";
    }

    /**
     * Null for an unknown date.
     */
    public String getDateLabel(Date date) {
        // A new DateSettings and its format are created for each label.
        return date != null ? new DateSettings().getDateFormat().format(date) : null;
    }
}
