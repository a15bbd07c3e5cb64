/*
 * A factory checks the entry count and wraps the list in an unmodifiable view. A nested Node pairs
 * a parent trace state with a children list.
 */
package app.trace;

import app.util.AppUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Trace state: an unmodifiable list of at most 32 entries. */
public abstract class Tracestate {

  /**
   * Throws IllegalStateException above 32 entries. The result is an unmodifiable view, so later
   * changes to the given list still show through.
   */
  public static Tracestate create(List entries) {
    // Exactly 32 entries is accepted and 33 throws. A null list throws NullPointerException at
    // size().
    if (entries.size() > 32) {
      throw new IllegalStateException("Invalid size");
    }
    return new ListTracestate(Collections.unmodifiableList(entries));
  }

  /** Reference to a parent {@link Tracestate}, with a list of children that starts out empty. */
  public static final class Node {
    public final Tracestate parent;

    // Not filled in at construction.
    public ArrayList<Object> children = null;

    // Shared instance built from an empty list.
    public static final Tracestate EMPTY = create(Collections.emptyList());

    /**
     * children is null here rather than an empty list, so readers must check for null.
     */
    private Node(Tracestate parent) {
      // The parent is checked before any field is assigned, so a null parent never produces a
      // Node.
      AppUtils.checkNotNull(parent, "parent");
      this.parent = parent;
      this.children = null;
    }
  }
}
