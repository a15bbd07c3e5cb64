/*
 * Base type for span builders; its nested NoopImpl records nothing.
 */
package app.trace.span;

/** Builder of spans. */
public abstract class SpanBuilderImpl {

  /** The builder that records nothing. */
  public static final class NoopImpl extends SpanBuilderImpl {
    public NoopImpl() {}
  }
}
