/*
 * Walks the history of a set of paths back from the given commits with JGit. walk seeds a
 * CommitQueue with the start commits and takes commits from it one at a time. Each commit's path
 * entries are compared against every distinct parent, then carried over to the parents. For paths
 * added in the commit, rename detection can map the entry to an older path when it is enabled.
 * ParentMode decides which parents the walk continues with. The entries arrays on ObjectNode are
 * state shared across iterations. Every commit is reported to the ParentVisitor with its final
 * tree entries, the parents it enqueued and whether it counts as changing the paths.
 */
package bravarix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the history of a set of paths, starting at the given commits, and reports for each commit
 * its path entries and the simplified parents the walk continues with.
 */
class HistoryWalker
{
  static final Logger LOG = LoggerFactory.getLogger( "smartgit.log.core" );

  /**
   * Joins segments with "/": ["a","b","c"] becomes "a/b/c", and an empty array becomes an empty
   * path.
   */
  public static RepoPath toPath( String[] path )
  {
    StringBuilder pathString = new StringBuilder();
    for( String entry : path )
    {
      if( pathString.length() > 0 )
        pathString.append( "/" );
      pathString.append( entry );
    }

    return RepoPath.of( pathString.toString() );
  }

  private final ParentMode parentMode;
  final NodeFactory nodeFactory;
  /**
   * When true, walk creates a RenameFinder so that an added path can be traced to its old name in
   * the parent.
   */
  private final boolean followRenames;
  /**
   * When true, an added path with no rename match is not carried to that parent; otherwise the
   * parent gets an entry for the same path.
   */
  private final boolean dropUnmatched;
  /**
   * Counts commits marked processed, summed over every walk on this instance.
   */
  private int processedCount;

  public HistoryWalker( ParentMode parentMode, NodeFactory nodeFactory, boolean followRenames, boolean dropUnmatched )
  {
    this.parentMode = parentMode;
    this.nodeFactory = nodeFactory;
    this.followRenames = followRenames;
    this.dropUnmatched = dropUnmatched;
  }

  public void walk( @NotNull RepoHandle handle, @NotNull NodeLookup lookup, @NotNull Collection<CommitId> ids, @NotNull ParentVisitor parentVisitor, @NotNull ProgressMonitor progressMonitor ) throws IOException
  {
    // Null when renames are not followed; mapRenamedPath then returns null.
    final RenameFinder renameFinder = followRenames ? RenameFinder.create( handle ) : null;

    // Commits parsed through this walk are cast to ObjectNode below, which holds the entries
    // array.
    final RevWalk walk = new HistoryRevWalk( this, handle.getObjectReader() );
    final ObjectReader reader = walk.getObjectReader();

    final CommitQueue queue = new CommitQueue( lookup );
    final Set<CommitRef> idsSeen = new HashSet<>();
    // Every id adds its path to its commit, but idsSeen queues each commit only once. Two ids on
    // one commit with different paths give one node with two entries.
    for( CommitId id : ids )
    {
      final CommitRef sha = id.getCommit();
      final ObjectNode start = (ObjectNode) walk.parseCommit( HashIds.toObjectId( sha ) );
      addEntry( start, new PathEntry( id.getPath().toSegments() ) );
      if( idsSeen.add( sha ) )
        queue.add( start );
    }

    // A commit can be enqueued by several children; this flag makes each one be handled once.
    final RevFlag processed = walk.newFlag( "processed" );

    for( ;; )
    {
      progressMonitor.checkCancelled();
      final ObjectNode commit = queue.next();
      if( commit == null )
        break;

      if( commit.has( processed ) )
        continue;

      commit.add( processed );
      ++processedCount;

      // Every dequeued commit must carry an entry; enqueue never queues a parent that has none.
      Check.isTrue( commit.entries.length > 0 );

      // Compute which entries are missing in commit
      for( PathEntry entry : commit.entries )
      {
        if( entry.blobsPresent == null )
          entry.blobsPresent = allBlobsPresent( entry, reader, commit );
      }

      // Duplicate parents are collapsed so each parent is compared, enqueued and reported once.
      final RevCommit[] parents = uniqueParents( commit );

      final List<ObjectNode> enqueuedParents = new ArrayList<>();
      final boolean[] changeFound = new boolean[parents.length];
      // Transform entries of children into parent's polarity and assign to parents
      for( int iParent = 0, parentsLength = parents.length; iParent < parentsLength; iParent++ )
      {
        final ObjectNode parent = (ObjectNode) parents[iParent];
        // A parent may not be parsed yet, and the comparison below needs its tree.
        if( parent.getTree() == null )
          walk.parseCommit( parent );

        for( PathEntry childEntry : commit.entries )
        {
          // Reuses an entry that another child already placed on this parent for the same path, so
          // results from several children merge.
          PathEntry parentEntry = findEntry( parent, childEntry.path );
          if( parentEntry == null )
            parentEntry = new PathEntry( childEntry.path );

          // Comparison starts at the first path component; null means the path resolves
          // identically in both commits.
          final ChangeKind changeKind = compareEntries( new EntryLookup( childEntry, reader, commit ), new EntryLookup( parentEntry, reader, parent ), 0 );
          // Records whether any tracked path differs between this commit and parent iParent.
          changeFound[iParent] |= changeKind != null;

          // The path is absent in the parent. The walk follows the renamed path if one is found;
          // otherwise it keeps the same path, or drops the entry when dropUnmatched is set.
          if( changeKind == ChangeKind.added )
          {
            final String[] mappedPath = mapRenamedPath( childEntry.path, commit, parent, renameFinder );
            if( mappedPath != null )
              parentEntry = new PathEntry( mappedPath );
            else if( dropUnmatched )
              parentEntry = null;
          }
          else if( changeKind == ChangeKind.removed )
          {
            // The path exists only in the parent, so the parent holds its blob.
            parentEntry.blobsPresent = true;
          }
          else
          {
            // No change for the path although this path may appear on other parents
            if( parentEntry.blobsPresent == null )
              parentEntry.blobsPresent = false;
            // Reached for unchanged and modified paths alike. Presence accumulates over children:
            // once true it stays true.
            parentEntry.blobsPresent = parentEntry.blobsPresent || childEntry.blobsPresent;
          }

          if( parentEntry != null )
            addEntry( parent, parentEntry );
        }
      }

      // True when at least one tracked path fully resolves in this commit.
      boolean anyBlobsPresent = false;
      for( PathEntry entry : commit.entries )
        anyBlobsPresent |= entry.blobsPresent;

      boolean includeCommit = false;
      // Simplify parents and enqueue the remaining ones
      if( parents.length == 1 || parentMode == ParentMode.PRIMARY_PARENT_ONLY )
      {
        if( parents.length >= 1 )
        {
          enqueue( queue, parents, 0, enqueuedParents );
          includeCommit |= changeFound[0];
        }
        else
        {
          includeCommit = anyBlobsPresent;
        }
      }
      else if( parents.length > 1 )
      {
        // The singleton winner is the one non-first parent with no change. Example: changeFound
        // [true, false, true] picks index 1; [true, false, false] finds two unchanged parents and
        // clears the winner.
        RevCommit singletonWinner = null;
        int singletonWinnerIndex = -1;
        for( int iParent = 1; iParent < parents.length; ++iParent )
        {
          // Only parents without changes are candidates
          if( changeFound[iParent] )
          {
            continue;
          }
          else
          {
            if( singletonWinner == null )
            {
              singletonWinner = parents[iParent];
              singletonWinnerIndex = iParent;
            }
            else
            {
              singletonWinner = null;
              singletonWinnerIndex = -1;
              break;
            }
          }
        }

        // Every parent is followed; the commit is included when it differs from the first parent.
        if( parentMode == ParentMode.ALL_PARENTS )
        {
          for( int iParent = 0; iParent < parents.length; ++iParent )
            enqueue( queue, parents, iParent, enqueuedParents );
          includeCommit |= changeFound.length > 0 && changeFound[0];
        }
        else if( !changeFound[0] )
        {
          enqueue( queue, parents, 0, enqueuedParents );
        }
        else if( singletonWinner != null )
        {
          if( parentMode == ParentMode.UNCHANGED_AND_PRIMARY_PARENT )
          {
            enqueue( queue, parents, 0, enqueuedParents );
            includeCommit = true;
          }

          if( parents[0] != singletonWinner )
            enqueue( queue, parents, singletonWinnerIndex, enqueuedParents );
        }
        else
        {
          includeCommit = true;
          for( int iParent = 0; iParent < parents.length; ++iParent )
            enqueue( queue, parents, iParent, enqueuedParents );
        }
      }

      // Each final entry takes the id and mode of the path's last component, that is, the leaf
      // object itself.
      final TreeEntry[] finalEntries = new TreeEntry[commit.entries.length];
      for( int iEntry = 0; iEntry < commit.entries.length; iEntry++ )
      {
        final String[] entryPath = commit.entries[iEntry].path;
        final int n = entryPath.length;
        finalEntries[iEntry] = new TreeEntry( toPath( entryPath ), commit.entries[iEntry].ids[n - 1], commit.entries[iEntry].modes[n - 1] );
      }

      Check.isTrue( new HashSet<>( enqueuedParents ).size() == enqueuedParents.size() );

      // No parent was followed but the paths exist: a root commit, or one whose parents all lost
      // their entries.
      if( enqueuedParents.size() == 0 && anyBlobsPresent )
      {
        // Initial node (or pruned orphan)
        includeCommit = true;
      }

      // The visitor returns false to end the walk early.
      if( !parentVisitor.addCommit( commit, finalEntries, enqueuedParents, includeCommit ) )
        break;
    }
  }

  public int getProcessedCount()
  {
    return processedCount;
  }

  /**
   * A parent left with no entries, because all of them were dropped, is neither queued nor
   * reported.
   */
  private void enqueue( CommitQueue queue, RevCommit[] parents, int iParent, List<ObjectNode> enqueuedParents )
  {
    final ObjectNode parent = (ObjectNode) parents[iParent];
    if( parent.entries.length == 0 )
      return;
    queue.add( parent );
    enqueuedParents.add( parent );
  }

  /**
   * A path already on the commit is ignored, so each path appears once per commit. Otherwise the
   * array grows by one and keeps the order in which entries were first added.
   */
  private static void addEntry( ObjectNode commit, PathEntry newEntry )
  {
    final PathEntry oldEntry = findEntry( commit, newEntry.path );
    if( oldEntry != null )
      return;

    final PathEntry[] entries = commit.entries;
    final PathEntry[] newEntries = new PathEntry[entries.length + 1];
    System.arraycopy( entries, 0, newEntries, 0, entries.length );
    newEntries[newEntries.length - 1] = newEntry;
    commit.entries = newEntries;
  }

  /**
   * Returns false as soon as any component resolves to the zero id (compared by identity), or when
   * an object cannot be read.
   */
  private static boolean allBlobsPresent( PathEntry entry, ObjectReader reader, ObjectNode commit )
  {
    try
    {
      final EntryLookup lookup = new EntryLookup( entry, reader, commit );
      for( int iComponent = 0; iComponent < lookup.ids.length; iComponent++ )
      {
        if( ObjectId.zeroId() == lookup.idAt( iComponent ) )
          return false;
      }

      return true;
    }
    catch( MissingObjectException e )
    {
      LOG.error( e.getMessage() );
      return false;
    }
  }

  /**
   * Keeps the first occurrence of each parent in order, and returns the original array when
   * nothing was removed.
   */
  private static RevCommit[] uniqueParents( ObjectNode commit )
  {
    final RevCommit[] ret = commit.getParents();
    if( ret.length <= 1 )
      return ret;

    final List<RevCommit> dedup = new ArrayList<>( ret.length );
    for( RevCommit parent : ret )
    {
      if( !dedup.contains( parent ) )
        dedup.add( parent );
    }

    if( dedup.size() == ret.length )
      return ret;

    LOG.debug( "Commits '" + commit.getId().getName() + "' contains duplicate parents." );
    return dedup.toArray( new RevCommit[dedup.size()] );
  }

  /**
   * Linear search comparing paths segment by segment; null when the commit has no such path.
   */
  private static PathEntry findEntry( ObjectNode commit, String[] path )
  {
    for( PathEntry entry : commit.entries )
      if( Arrays.equals( entry.path, path ) )
        return entry;
    return null;
  }

  /**
   * The buffer is sized offset plus length because getName writes at that offset; only the name
   * bytes are decoded as UTF-8.
   */
  @NotNull
  static String getEntryName( CanonicalTreeParser parser )
  {
    final int nameOffset = parser.getNameOffset();
    final int nameLength = parser.getNameLength();
    final byte[] nameBytes = new byte[nameOffset + nameLength];
    parser.getName( nameBytes, nameOffset );
    return new String( nameBytes, nameOffset, nameLength, StandardCharsets.UTF_8 );
  }

  // Compares the path components from iComponent on; returns null if the path is unchanged
  private static ChangeKind compareEntries( @NotNull EntryLookup child, @NotNull EntryLookup parent, int iComponent )
  {
    Check.isTrue( iComponent < child.ids.length && iComponent < parent.ids.length );

    try
    {
      ObjectId idChild = child.idAt( iComponent );
      ObjectId idParent = parent.idAt( iComponent );
      final boolean match = Objects.equals( idChild, idParent ) && Objects.equals( child.modeAt( iComponent ), parent.modeAt( iComponent ) );

      if( match )
      {
        parent.advance( child, iComponent );
        return null;
      }
      else
      {
        // At the last component of either path, the change is classified by which side is the zero
        // id: zero in the parent means added, zero in the child means removed, otherwise modified.
        if( iComponent == child.ids.length - 1 || iComponent == parent.ids.length - 1 )
        {
          if( ObjectId.zeroId() == idParent )
            return ChangeKind.added;
          else if( ObjectId.zeroId() == idChild )
            return ChangeKind.removed;
          else
            return ChangeKind.modified;
        }
        else
        {
          // An intermediate component differs. The walk descends only if at least one side is a
          // tree; for a/b/c with both "a" entries trees, it compares "b" next. If neither side is
          // a tree, the path counts as unchanged.
          final boolean childIsTree = idChild != ObjectId.zeroId() && Check.notNull( child ).modeAt( iComponent ) == FileMode.TREE;
          final boolean parentIsTree = idParent != ObjectId.zeroId() && Check.notNull( parent ).modeAt( iComponent ) == FileMode.TREE;
          if( !childIsTree && !parentIsTree )
            return null;
          return compareEntries( child, parent, iComponent + 1 );
        }
      }
    }
    catch( MissingObjectException e )
    {
      LOG.error( e.getMessage() );
      return null;
    }
  }

  /**
   * Returns the path's segments in the parent, or null when renames are off or no rename is found
   * for it. The parent tree is passed first, then the child tree.
   */
  @Nullable
  private static String[] mapRenamedPath( @NotNull String[] path, @NotNull ObjectNode child, @NotNull ObjectNode parent, @Nullable RenameFinder renameFinder )
  {
    if( renameFinder == null )
    {
      return null;
    }
    else
    {
      final RenameInfo renameInfo = renameFinder.findRename( parent.getTree(), child.getTree(), toPath( path ) );
      if( renameInfo == null )
        return null;

      return renameInfo.getPath().toSegments();
    }
  }
}
