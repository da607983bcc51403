package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmallTypesTest {

	@Test
	void structsReadWithOptionalFields() {
		byte[] data = { 0, 0, 0, 1, 1, 0, 0, 0, 5, 0, 0, 0, 2, 'h', 'i', 0, 0, 0, 42, 9 };
		StructReader reader = new StructReader(data);
		BoolAndIntHolder holder = new BoolAndIntHolder();
		holder.readFrom(reader);
		assertTrue(holder.b);
		assertEquals(-1, holder.i);
		BytesWithCount bytes = new BytesWithCount();
		bytes.readFrom(reader);
		assertArrayEquals("hi".getBytes(), bytes.bytes);
		assertEquals(42, bytes.count);
	}
}
