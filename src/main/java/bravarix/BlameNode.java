package bravarix;

import java.util.ArrayList;
import java.util.List;

class BlameNode
{
  final CommitId location;
  final LogEntry entry;

  /** Child nodes (i.e., nodes corresponding to newer commits). */
  final List<BlameNode> children = new ArrayList<>();
  /** Parent nodes (i.e., nodes corresponding to older commits). */
  final List<BlameNode> parents = new ArrayList<>();
  /**
   * Set when a chain claims this node. A non-null value marks it as already blamed.
   */
  BlameRoot root;
  /**
   * Null until claimed, then processed, then completed once drained.
   */
  NodeState state;

  public BlameNode(CommitId location, LogEntry entry)
  {
    this.location = location;
    this.entry = entry;
  }

  @Override
  public String toString()
  {
    return entry.toString();
  }
}
