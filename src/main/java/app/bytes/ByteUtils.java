/*
 * Static helpers for raw byte arrays: unsigned conversion, bracketed hex text, prefix matching,
 * big-endian integer reads and in-place reversal, with readUnsignedShort padding two bytes to four
 * before delegating to readInt.
 */
package app.bytes;

import java.nio.ByteBuffer;

public class ByteUtils {

  public static int toUnsigned(byte b) {
    // The mask drops sign extension, so byte -1 gives 255.
    return (int) b & 0xFF;
  }

  public static String toHexString(byte[] data) {
    StringBuilder sb = new StringBuilder();
    sb.append('[');

    boolean addSeparator = false;
    for (byte b : data) {
      if (!addSeparator) {
        addSeparator = true;
      } else {
        sb.append(", ");
      }
      final String HEX_CHARS = "0123456789ABCDEF";
      // After int promotion, masking keeps the high nibble in 0..240, so the shift yields an index
      // 0..15; byte -1 prints as FF, and an empty array gives [].
      int bi = b & 0xF0;
      sb.append(HEX_CHARS.charAt(bi >> 4));
      sb.append(HEX_CHARS.charAt(b & 0x0F));
    }

    sb.append(']');
    return sb.toString();
  }

  public static boolean startsWith(byte[] input, byte[] prefix) {
    if (input.length < prefix.length) {
      return false;
    }

    for (int i = 0; i < prefix.length; i++) {
      if (input[i] != prefix[i]) {
        return false;
      }
    }
    return true;
  }

  public static int readUnsignedShort(byte[] data) {
    // The two bytes go into the low half, so {0x12, 0x34} reads as 4660.
    byte[] temp = new byte[4];
    temp[2] = data[0];
    temp[3] = data[1];
    return readInt(temp);
  }

  public static int readInt(byte[] data) {
    return ByteBuffer.wrap(data).getInt();
  }

  public static void reverse(byte[] array) {
    final int len = array.length;
    for (int i = 0; i < len / 2; i++) {
      byte temp = array[i];
      array[i] = array[len - 1 - i];
      array[len - 1 - i] = temp;
    }
  }
}
