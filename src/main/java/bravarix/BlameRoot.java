package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class BlameRoot
{
  final CommitId start;
  /**
   * The merge child whose non-first parent spawned this root. Null for the initial root.
   */
  final BlameNode from;
  final List<BlameNode> chain;
  /**
   * The first node the chain walk reached, whether claimed or already blamed.
   */
  CommitId blamed;
  /**
   * Already blamed node at which the chain walk stopped.
   */
  BlameNode boundary;

  public BlameRoot(@NotNull CommitId start, BlameNode from)
  {
    this.start = start;
    this.from = from;
    this.chain = new ArrayList<>();
  }
}
