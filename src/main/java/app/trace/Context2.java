package app.trace;

import app.util.AppUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Base type holding an unmodifiable list of at most 32 entries. */
public abstract class Context2 {

  /**
   * Throws IllegalStateException above 32 entries. The result is an unmodifiable view, so later
   * changes to the given list still show through.
   */
  public static Context2 create(List links) {
    if (links.size() > 32) {
      throw new IllegalStateException("Invalid size");
    }
    return new ListContext(Collections.unmodifiableList(links));
  }

  /** Reference to a parent {@link Context2}, with a list of children that starts out empty. */
  public static final class Node {
    public final Context2 parent;

    // Not filled in at construction.
    public ArrayList<Object> children = null;

    // Shared instance built from an empty list.
    public static final Context2 EMPTY = create(Collections.emptyList());

    /**
     * children is null here rather than an empty list, so readers must check for null.
     */
    private Node(Context2 parent) {
      AppUtils.checkNotNull(parent, "parent");
      this.parent = parent;
      this.children = null;
    }
  }
}
