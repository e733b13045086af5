/*
 * Checks RecordParser.parseRecords on bytes laid out as a length byte, a tag byte, then length
 * minus one data bytes, with each record keyed by its tag. It also checks readText on present and
 * absent records.
 */
package app.bytes;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.record.DataRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordParserTest {

    @Test
    public void readsEachRecordByItsTag() {
        // Length 3 covers tag 0x09 plus 'H' and 'i'. Length 2 covers tag 0xFF plus the byte 6, so
        // 0xFF must be keyed as 255, not -1.
        SparseArray<DataRecord> records = RecordParser.parseRecords(
                new byte[]{3, 0x09, 'H', 'i', 2, (byte) 0xFF, 6});

        assertEquals(2, records.size());
        assertEquals("Hi", RecordParser.readText(records.get(0x09)));
        assertArrayEquals(new byte[]{6}, records.get(0xFF).getData());
        assertEquals("", RecordParser.readText(records.get(0x01)));
    }

    @Test
    public void readsARecordOfMoreThan127Bytes() {
        byte[] data = new byte[131];
        // (byte) 130 holds -126. Read unsigned it gives 130 bytes after the length, the tag plus
        // 129 data bytes, which exactly fill the 131-byte array.
        data[0] = (byte) 130;
        data[1] = 0x09;
        data[2] = 'H';

        assertEquals(129, RecordParser.parseRecords(data).get(0x09).getData().length);
    }

    @Test
    public void zeroLengthEndsTheRecords() {
        // The 0 at index 3 stops parsing, so the record that follows it is never read.
        SparseArray<DataRecord> records = RecordParser.parseRecords(
                new byte[]{2, 0x01, 6, 0, 3, 0x09, 'H', 'i'});

        assertEquals(1, records.size());
        assertArrayEquals(new byte[]{6}, records.get(0x01).getData());
    }

    @Test
    public void zeroTagEndsTheRecords() {
        // The second record has length 3 but tag 0, which stops parsing before the 0x09 record.
        SparseArray<DataRecord> records = RecordParser.parseRecords(
                new byte[]{2, 0x01, 6, 3, 0, 'H', 'i', 2, 0x09, 'X'});

        assertEquals(1, records.size());
        assertEquals(null, records.get(0x09));
    }
}
