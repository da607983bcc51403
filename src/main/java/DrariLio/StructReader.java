package DrariLio;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads structs from bytes: a struct is its byte length (4 bytes, big-endian) and its fields in
 * order; a bool is one byte, an int 4 bytes big-endian, binary its length (int) and its bytes.
 */
class StructReader {
	private final byte[] data;
	private int pos;
	private final Deque<Integer> ends = new ArrayDeque<Integer>();

	StructReader(byte[] data) {
		this.data = data;
	}

	void readStructBegin() {
		int length = readInt();
		ends.push(pos + length);
	}

	boolean hasNextField() {
		return pos < ends.peek();
	}

	void readStructEnd() {
		pos = ends.pop();
	}

	boolean readBool() {
		return data[pos++] != 0;
	}

	int readInt() {
		int v = StringUtils.readInt32(data, pos);
		pos += 4;
		return v;
	}

	byte[] readBinary() {
		int length = readInt();
		byte[] b = StringUtils.copyRange(data, pos, length);
		pos += length;
		return b;
	}
}
