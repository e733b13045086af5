/*
 * Walks a byte array of length-tag-data records into a SparseArray keyed by unsigned tag, stopping
 * at the end or at a zero length or tag.
 */
package app.bytes;

import android.util.SparseArray;

import java.util.Arrays;

import app.device.record.DataRecord;

public final class RecordParser {

  public static SparseArray<DataRecord> parseRecords(byte[] data) {
    SparseArray<DataRecord> result = new SparseArray<>();

    int i = 0;
    while (i < data.length) {
      byte length = data[i++];
      // a zero length ends the records
      if (length == 0) {
        break;
      }

      int tag = ByteUtils.toUnsigned(data[i++]);
      // a zero tag ends the records
      if (tag == 0) {
        break;
      }

      // The length byte counts the tag byte too, so {3, 9, 'a', 'b'} yields tag 9 with data "ab";
      // masking reads lengths above 127 as unsigned.
      byte[] dataBytes = Arrays.copyOfRange(data, i, i + (length & 0xFF) - 1);

      // A repeated tag replaces the earlier record.
      result.put(tag, new DataRecord(length, tag, dataBytes));
      i += (length & 0xFF) - 1;
    }

    return result;
  }

  public static String readText(DataRecord record) {
    // A null record gives an empty string; the bytes are decoded with the platform default
    // charset.
    return record == null ? "" : new String(record.getData());
  }

}
