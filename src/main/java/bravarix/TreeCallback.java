package bravarix;

import java.util.List;

import com.syntevo.common.gui.MenuBuilder;

/**
 * Fills a context menu for the commits selected in a view.
 */
@FunctionalInterface
public interface TreeCallback {

    void fill(MenuBuilder menu, List<CommitInfo> commits);
}
