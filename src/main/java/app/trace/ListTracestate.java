/*
 * Stores the list reference as given; the size check and the unmodifiable wrapping happen in
 * Tracestate.create.
 */
package app.trace;

import java.util.List;

/** The {@link Tracestate} made by {@link Tracestate#create(List)}: it holds the given list. */
public final class ListTracestate extends Tracestate {
  public final List entries;

  public ListTracestate(List entries) {
    this.entries = entries;
  }
}
