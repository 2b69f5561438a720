/*
 * Returns a new list of the given commits in topological order, with CommitNodeAccessor supplying
 * graph links and timestamps as the sort key; the sorter works on a copy of the input list.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

public class CommitListSorter {

    @SuppressWarnings("unchecked")
    public static List sort( List input ) {
        NodeAccessor nodeAccessor = new CommitNodeAccessor();
        TopologicalSorter sorter = new TopologicalSorter( nodeAccessor, new SortOptions( 100, 0, true ), SortOrder.DEFAULT );
        SortedCollector collector = new SortedCollector( nodeAccessor );
        collector.setInput( new ArrayList( input ) );
        sorter.sort( collector );
        return new ArrayList( collector.getSorted() );
    }

}
