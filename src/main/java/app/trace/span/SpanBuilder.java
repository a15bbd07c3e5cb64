package app.trace.span;

/** Base type of span builders. */
public abstract class SpanBuilder {

  /** A {@code SpanBuilder} holding a fixed {@link SpanBuilderImpl}. */
  public static final class NoopSpanBuilder extends SpanBuilder {
    /**
     * Each NoopSpanBuilder creates its own NoopImpl rather than sharing one.
     */
    public final SpanBuilderImpl noopBuilder = new SpanBuilderImpl.NoopImpl();

    public NoopSpanBuilder() {}
  }
}
