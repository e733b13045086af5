/*
 * Holds a length byte, an integer tag and a data array; only the data array is readable, and
 * getData returns that same array.
 */
package app.device.record;

public final class DataRecord {

  private final byte length;
  private final int tag;
  private final byte[] data;

  public DataRecord(byte length, int tag, byte[] data) {
    this.length = length;
    this.tag = tag;
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

}
