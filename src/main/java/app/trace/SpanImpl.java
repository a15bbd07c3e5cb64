/*
 * Holds one final context reference, set once in the constructor.
 */
package app.trace;

/** A span with its context. */
public final class SpanImpl extends Span {
  public final SpanContext context;

  public SpanImpl(SpanContext context) {
    this.context = context;
  }
}
