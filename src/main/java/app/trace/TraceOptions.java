package app.trace;

import java.util.Arrays;

/**
 * {@code TraceOptions} holds the option bits of a trace.
 *
 * <p>The least significant bit indicates whether the trace is sampled.
 */
public final class TraceOptions {

  // The least significant bit of the options indicates whether the trace is sampled.
  private static final byte IS_SAMPLED = 0x1;

  // The default {@code TraceOptions}, with no bits set.
  public static final TraceOptions DEFAULT = new TraceOptions((byte) 0);

  public final byte options;

  /**
   * Only bit 0 is read here. The other bits are still kept and still count in equals.
   */
  public boolean isSampled() {
    return (options & IS_SAMPLED) != 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TraceOptions)) {
      return false;
    }
    TraceOptions that = (TraceOptions) obj;
    return (options == that.options);
  }

  @Override
  public int hashCode() {
    // Hashes a one-element array, so equal options always give equal hashes, as equals requires.
    return Arrays.hashCode(new byte[] {options});
  }

  @Override
  public String toString() {
    return "TraceOptions{" + "sampled=" + isSampled() + "}";
  }

  public TraceOptions(byte options) {
    this.options = options;
  }
}
