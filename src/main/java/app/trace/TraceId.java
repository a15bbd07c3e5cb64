package app.trace;

/** {@code TraceId} is an ID which identifies a trace. It is made of a high and a low 64-bit half. */
public final class TraceId implements Comparable<TraceId> {

  /** The all-zero {@code TraceId}. */
  public static final TraceId INVALID = new TraceId(0L, 0L);

  public final long high;
  public final long low;

  /**
   * Returns the 32-character encoding of this {@code TraceId}, high half first.
   *
   * @return the 32-character encoding of this {@code TraceId}.
   */
  public String toHex() {
    // Each 64-bit half fills 16 hex characters: high at offsets 0 to 15, low at 16 to 31.
    char[] chars = new char[32];
    HexEncoding.writeHex(high, chars, 0);
    HexEncoding.writeHex(low, chars, 16);
    return new String(chars);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TraceId)) {
      return false;
    }
    TraceId that = (TraceId) obj;
    return ((this.high == that.high) && (this.low == that.low));
  }

  // Combines the folded hashes of both halves.
  @Override
  public int hashCode() {
    // Folds each half to 32 bits by XOR of its upper and lower words. This must stay consistent
    // with equals, which compares both halves.
    return ((int) (high ^ (high >>> 32)) + 31) * 31 + (int) (low ^ (low >>> 32));
  }

  @Override
  public String toString() {
    return "TraceId{" + "traceId=" + toHex() + "}";
  }

  @Override
  public int compareTo(TraceId that) {
    if ((this.high == that.high) && (this.low == that.low)) {
      return 0;
    }
    // Orders by high, then by low, using signed comparison, so a half with its top bit set sorts
    // before any positive half.
    return ((this.high < that.high)
        || ((this.high == that.high) && (this.low < that.low)))
        ? -1
        : 1;
  }

  public TraceId(long high, long low) {
    super();
    this.high = high;
    this.low = low;
  }
}
