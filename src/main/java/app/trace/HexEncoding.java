/*
 * Turns a long into exactly 16 lower-case hex characters written into an array the caller
 * supplies.
 */
package app.trace;

/** Lower-case hex writing of ids. */
public final class HexEncoding {
  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  private HexEncoding() {}

  /** Writes the 16 hex digits of {@code value}, most significant first, into {@code dest} from {@code destOffset}. */
  public static void writeHex(long value, char[] dest, int destOffset) {
    // dest needs 16 free slots from destOffset. Filling backwards puts the lowest nibble last, so
    // 255 ends in ff, and the unsigned shift keeps negative values from sign-extending.
    for (int i = 15; i >= 0; i--) {
      dest[destOffset + i] = DIGITS[(int) (value & 0xF)];
      value >>>= 4;
    }
  }
}
