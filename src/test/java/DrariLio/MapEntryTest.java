/*
 * Checks the protobuf map entry with a string key and a sint64 value: it is encoded as fields 1
 * and 2, parsed back, and a builder merging raw bytes skips unknown fields and keeps the default
 * value.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;
import org.junit.jupiter.api.Test;

class MapEntryTest {
    @Test
    void entryWrittenAndReadBack() throws Exception {
        MapEntry<String, Long> defaults = MapEntry.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.SINT64, 0L);
        // newEntryBuilder's build result is cast because the builder is not typed to return
        // MapEntry.
        MapEntry<String, Long> entry = (MapEntry<String, Long>) defaults.newEntryBuilder().setKey("rows").setValue(-42L).build();
        byte[] bytes = entry.toByteArray();
        // key: tag 0x0a, length 4, "rows"; value: tag 0x10, zigzag(-42) = 83
        assertArrayEquals(new byte[] {0x0a, 4, 'r', 'o', 'w', 's', 0x10, 83}, bytes);

        MapEntry<String, Long> read = defaults.getParserForType().parseFrom(bytes);
        assertEquals("rows", read.getKey());
        assertEquals(-42L, read.getValue());

        // an unknown field is skipped; a missing value keeps the default
        MapEntry.Builder<String, Long> builder = defaults.newEntryBuilder();
        // 0x1a is field 3, length-delimited, which the entry does not know, so its one byte is
        // skipped. Then 0x0a sets key "k", and no value field follows.
        builder.mergeFrom(CodedInputStream.newInstance(new byte[] {0x1a, 1, 'x', 0x0a, 1, 'k'}), null);
        assertEquals("k", builder.getKey());
        assertEquals(0L, builder.getValue());
        // The built entry still writes the default value 0 as tag 0x10 followed by 0, so the value
        // field is not omitted when it equals the default.
        assertEquals(ByteString.copyFrom(new byte[] {0x0a, 1, 'k', 0x10, 0}), builder.buildEntry().toByteString());
    }
}
