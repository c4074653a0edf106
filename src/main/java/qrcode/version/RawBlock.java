/*
 * Holds a byte array together with two ints, count and capacity, all set once in the constructor,
 * which takes count before capacity.
 */
package qrcode.version;

public final class RawBlock {

  public final int capacity;
  public final int count;
  public final byte[] bytes;

  public RawBlock(int count, int capacity, byte[] bytes) {
    this.capacity = capacity;
    this.count = count;
    this.bytes = bytes;
  }
}
