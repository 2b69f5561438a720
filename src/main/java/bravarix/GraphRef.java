package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A ref label of the commit graph.
 */
public interface GraphRef {

    boolean isHead();

    boolean isHighlighted();

    boolean isTag();

    @NotNull
    String getShortName();

    @NotNull
    String getFullName();
}
