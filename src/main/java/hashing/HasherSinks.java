/*
 * Each helper forwards one argument to the matching Hasher put method and returns the result typed
 * as PrimitiveSink, so chained calls lose Hasher-only methods such as hash().
 */
package hashing;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Static forms of the {@link Hasher} put methods that take the hasher as their first argument.
 */
public final class HasherSinks {

  public static PrimitiveSink putBoolean(Hasher hasher, boolean value) {
    return hasher.putBoolean(value);
  }

  public static PrimitiveSink putByte(Hasher hasher, byte value) {
    return hasher.putByte(value);
  }

  /**
   * Guava consumes the buffer's remaining bytes, from position up to limit, and leaves position
   * equal to limit afterwards.
   */
  public static PrimitiveSink putByteBuffer(Hasher hasher, ByteBuffer value) {
    return hasher.putBytes(value);
  }

  public static PrimitiveSink putBytes(Hasher hasher, byte[] value) {
    return hasher.putBytes(value);
  }

  /**
   * The range must lie inside the array. For a 10-byte array, offset 4 with length 6 covers
   * indices 4 through 9, while offset 5 with length 6 is rejected.
   */
  public static PrimitiveSink putBytesRange(Hasher hasher, byte[] value, int offset, int length) {
    return hasher.putBytes(value, offset, length);
  }

  public static PrimitiveSink putChar(Hasher hasher, char value) {
    return hasher.putChar(value);
  }

  public static PrimitiveSink putDouble(Hasher hasher, double value) {
    return hasher.putDouble(value);
  }

  public static PrimitiveSink putFloat(Hasher hasher, float value) {
    return hasher.putFloat(value);
  }

  public static PrimitiveSink putInt(Hasher hasher, int value) {
    return hasher.putInt(value);
  }

  public static PrimitiveSink putLong(Hasher hasher, long value) {
    return hasher.putLong(value);
  }

  public static PrimitiveSink putShort(Hasher hasher, short value) {
    return hasher.putShort(value);
  }

  /**
   * The text is encoded with the given charset first, so the same string hashes differently under
   * different charsets. putUnencodedChars below feeds each char in order without encoding.
   */
  public static PrimitiveSink putString(Hasher hasher, CharSequence value, Charset charset) {
    return hasher.putString(value, charset);
  }

  public static PrimitiveSink putUnencodedChars(Hasher hasher, CharSequence value) {
    return hasher.putUnencodedChars(value);
  }
}
