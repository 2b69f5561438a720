/*
 * For each target commit, finds the refs that reach it along first-parent chains. Each distinct
 * ref name gets a bit index. cache.walkNodes then visits nodes from the ref graph's keys, and each
 * node's bit set gathers its own refs plus bits pushed down from its children. A target records
 * its set, while other nodes pass their bits to the first parent. Bits reach a parent only when it
 * is visited after the child that pushes them.
 */
package bravarix;

import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ReachabilityCalculator
{
  public static RefSet computeReachability( final Set<CommitRef> targets, RefSet refGraph, NodeCache cache )
  {
    // index refs
    final Map<RefName, Integer> refIndex = new HashMap<>();
    // Indices are dense, from 0 to refs - 1, in the order names are first seen; a name shared by
    // several commits keeps its first index.
    int ref = 0;
    for( Object node : refGraph.keySet() )
    {
      final Set<RefName> nodeRefs = refGraph.get( node );
      for( RefName refName : nodeRefs )
      {
        if( refIndex.containsKey( refName ) )
          continue;
        refIndex.put( refName, ref );
        ++ref;
      }
    }
    final int refs = ref;

    final Map<CommitRef, BitSet> reachability = new HashMap<>();
    final RefSet reachabilityByTarget = RefSet.create();
    // The callback returns true so the walk always continues.
    cache.walkNodes( refGraph.keySet(), node ->
    {
      final AbstractHashId id = node.getCommitId();
      final BitSet bits = getOrCreateBits( id, reachability, refs );

      final Set<RefName> nodeRefs = refGraph.get( id );
      for( RefName nodeRef : nodeRefs )
        bits.set( refIndex.get( nodeRef ) );

      // Targets end propagation: their bits are not pushed to their parents.
      if( targets.contains( id ) )
      {
        final Set<RefName> reachingRefs = new HashSet<>();
        for( RefName refName : refIndex.keySet() )
          if( bits.get( refIndex.get( refName ) ) )
            reachingRefs.add( refName );

        reachabilityByTarget.put( id, reachingRefs );
      }
      else
      {
        // Propagate bits to the first parent
        final AbstractHashId[] parents = node.getParents();
        // Only the first parent receives bits, so a ref reaching a commit only through a merge's
        // later parent is not counted.
        if( parents.length > 0 )
          getOrCreateBits( parents[0], reachability, refs ).or( bits );
      }

      // The node's set is dropped once handled; a later visit to the same id would start from an
      // empty set.
      reachability.remove( id );
      return true;
    } );

    return reachabilityByTarget;
  }

  /**
   * Creates the set lazily, using the ref count as its size hint.
   */
  private static BitSet getOrCreateBits( CommitRef id, Map<CommitRef, BitSet> reachability, int refs )
  {
    BitSet bits = reachability.get( id );

    if( bits == null )
    {
      bits = new BitSet( refs );
      reachability.put( id, bits );
    }
    return bits;
  }
}
