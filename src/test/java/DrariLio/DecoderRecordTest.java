/*
 * Exercises three kinds of decoding: skipping a gzip header that arrives in pieces of different
 * sizes, cutting frames out of a stream that arrives in parts, and writing records to bytes and
 * reading them back. Each test builds its input in memory. The gzip test also inflates the body
 * that follows the skipped header, which shows the returned offset is exact.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

class DecoderRecordTest {

	/** Feeds data in pieces of step bytes until the header ends; returns the bytes it used. */
	private static int skipHeader(byte[] data, int step) {
		ChunkDecoder decoder = new ChunkDecoder();
		int used = 0, piece, n;
		// The loop stops at the first feed that takes fewer bytes than it was offered, which is
		// where the header ends; with step equal to the data length, a single feed does it.
		do {
			piece = Math.min(step, data.length - used);
			used += n = decoder.feed(data, used, piece);
		} while (n == piece);
		return used;
	}

	@Test
	void gzipHeaderSkippedBeforeDeflateData() throws Exception {
		byte[] text = "deflated body, deflated body".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(9, true))) {
			out.write(text);
		}
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		// A gzip header laid out as the format defines: magic 1f 8b, method 8, flags FEXTRA,
		// FNAME, FCOMMENT and FHCRC, four mtime bytes, XFL 0, OS 3, then XLEN 3 (little-endian)
		// and three extra bytes.
		gz.write(new byte[] { 0x1f, (byte) 0x8b, 8, 0x04 | 0x08 | 0x10 | 0x02, 1, 2, 3, 4, 0, 3, 3, 0, 'x', 'y', 'z' });
		// The zero-terminated name and comment fields that the FNAME and FCOMMENT flags call for.
		gz.write("name.txt\0a comment\0".getBytes(StandardCharsets.ISO_8859_1));
		// Two header-CRC bytes, there because FHCRC is set.
		gz.write(new byte[] { 0x12, 0x34 });
		int headerLength = gz.size();
		gz.write(deflated.toByteArray());
		byte[] data = gz.toByteArray();
		// Steps of 1, 2 and 7 cut the header at many points, including inside the name and the
		// comment; the last step offers everything at once.
		for (int step : new int[] { 1, 2, 7, data.length }) {
			assertEquals(headerLength, skipHeader(data, step), "step " + step);
		}
		// A raw inflater (nowrap true) that starts exactly at headerLength must give back the
		// text, so the skip is neither short nor long.
		Inflater inflater = new Inflater(true);
		inflater.setInput(data, headerLength, data.length - headerLength);
		byte[] out = new byte[100];
		assertEquals(text.length, inflater.inflate(out));
		assertArrayEquals(text, Arrays.copyOf(out, text.length));

		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		try (GZIPOutputStream out2 = new GZIPOutputStream(plain)) {
			out2.write(text);
		}
		// GZIPOutputStream writes a header with no flags set, which is the fixed ten bytes.
		assertEquals(10, skipHeader(plain.toByteArray(), 3));

		// Method id 0x21 is expected to map to the LZMA2 entry, which reports itself as the
		// default.
		CompressionHeader lzma2 = CompressionHeader.forMethodId(0x21);
		assertEquals("LZMA2", lzma2.methodName);
		assertTrue(lzma2.isDefault());
	}

	@Test
	void framesCutFromASplitStream() throws Exception {
		// The first seven bytes are kind 1 with 0,0,3 and 'abc'; then comes a four-byte frame of
		// kind 2; the last four bytes start with kind 7.
		byte[] stream = { 1, 0, 0, 3, 'a', 'b', 'c', 2, 0, 0, 0, 7, 0, 1, 0 };
		FrameDecoder decoder = new FrameDecoder(new ByteSource());
		// Three bytes, and then six in total, are still short of the first seven-byte frame, so
		// nextFrame has nothing yet.
		decoder.feed(stream, 0, 3);
		assertNull(decoder.nextFrame());
		decoder.feed(stream, 3, 3);
		assertNull(decoder.nextFrame());
		decoder.feed(stream, 6, 9);
		Frame first = decoder.nextFrame();
		assertEquals(1, first.kind);
		assertArrayEquals(Arrays.copyOfRange(stream, 0, 7), first.bytes);
		Frame second = decoder.nextFrame();
		assertEquals(2, second.kind);
		// The second frame is its four bytes alone, with no payload.
		assertEquals(4, second.length);
		assertNull(decoder.nextFrame());
		// The trailing four bytes only come out, as a kind-7 frame, once the decoder is told to
		// expect a length of 4.
		decoder.setExpectedLength(4);
		assertEquals(7, decoder.nextFrame().kind);
		assertNull(decoder.nextFrame());
	}

	@Test
	void recordsWrittenAndReadBack() {
		OptionList options = new OptionList();
		options.setAttribute("user", "u1");
		options.setAttribute("mode", "fast");
		// This replaces u1 rather than adding a pair, so three names and three values give the six
		// fields counted below.
		options.setAttribute("user", "u2");
		options.setAttribute("proxy", "(null)");
		byte[] bytes = options.serialize();
		assertEquals((byte) 193, bytes[0]);
		OptionList copy = new OptionList();
		copy.deserialize(bytes);
		assertEquals(6, copy.getFieldCount());
		assertEquals("u2", copy.decodeString(copy.getField(1), null));
		assertEquals("proxy", copy.decodeString(copy.getField(4), null));
		// The value "(null)" leaves field 5 unset, even though the count includes it.
		assertFalse(copy.hasField(5));
		options.setAttribute("long", "x".repeat(300));
		// With a 300-character value present, the first serialized byte differs from the 193 seen
		// above.
		assertEquals((byte) 209, options.serialize()[0]);

		// A minimum timestamp and a nested filter message survive a round trip; the maximum, never
		// set, stays absent.
		ScanOptions scan = new ScanOptions();
		scan.setMinTimestamp(1700000000000L);
		FilterMessage filter = new FilterMessage();
		filter.setField(filter.encodeString("PrefixFilter"), 0);
		scan.setFilter(filter);
		ScanOptions read = new ScanOptions();
		read.deserialize(scan.serialize());
		assertEquals(1700000000000L, read.getMinTimestamp());
		assertEquals("PrefixFilter", read.getFilter().decodeString(read.getFilter().getField(0), null));
		assertFalse(read.hasMaxTimestamp());

		NameValueRecord type = new NameValueRecord("decimal", "18");
		OptionList attributes = new OptionList();
		attributes.setAttribute("scale", "2");
		// The attribute list goes into field 2 of the name/value record, and that record becomes
		// field 0 of the column type.
		type.setField(attributes, 2);
		DecimalColumnType column = new DecimalColumnType();
		column.setField(type, 0);
		DecimalColumnType readColumn = new DecimalColumnType();
		readColumn.deserialize(column.serialize());
		assertEquals("18", readColumn.getType().getValue());
		assertEquals("2", readColumn.getType().getAttributes().get("scale"));
		// A column type with nothing set gives null, not an empty record.
		assertNull(new DecimalColumnType().getType());

		PrefixedRecord prefixed = new PrefixedRecord();
		prefixed.setField(prefixed.encodeString("body"), 0);
		byte[] raw = prefixed.serialize();
		PrefixedRecord back = new PrefixedRecord();
		back.deserialize(raw);
		// Reading keeps a five-byte header, and writing again gives back the same bytes.
		assertEquals(5, back.getHeader().length);
		assertEquals("body", back.decodeString(back.getField(0), null));
		assertArrayEquals(raw, back.serialize());
	}
}
