package app.trace;

/** Base type of spans. */
public abstract class Span {
  /** A {@code Span} subtype without any state of its own. */
  public static final class BlankSpan extends Span {

    /**
     * The private constructor keeps BLANK as the only BlankSpan instance.
     */
    private BlankSpan() {}
  }

  /** The shared {@code BlankSpan} instance. */
  public static final BlankSpan BLANK =
      new BlankSpan();
}
