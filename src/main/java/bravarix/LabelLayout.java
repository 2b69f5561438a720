package bravarix;

import java.util.List;

/**
 * Which labels a commit shows, how wide they may get, and their highlight.
 */
public interface LabelLayout {

    int getMaximumWidth();

    int getPreferredWidth();

    LabelHighlight getHighlight(CommitSource source);

    List getLabels(CommitSource source);
}
