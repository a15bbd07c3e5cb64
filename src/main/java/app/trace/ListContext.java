package app.trace;

import java.util.List;

/** The {@link Context2} made by {@link Context2#create(List)}: it holds the given list. */
public final class ListContext extends Context2 {
  public final List links;

  public ListContext(List links) {
    this.links = links;
  }
}
