/*
 * Immutable pair of a trace id and its options. The constructor stores both references without
 * checking them.
 */
package app.trace;

/** What identifies a span to another process: its trace id and options. */
public final class SpanContext {
  public final TraceId traceId;
  public final TraceOptions traceOptions;

  public SpanContext(TraceId traceId, TraceOptions traceOptions) {
    this.traceId = traceId;
    this.traceOptions = traceOptions;
  }
}
