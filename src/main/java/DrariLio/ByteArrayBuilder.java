/*
 * A growable byte buffer whose logical size (length) is kept apart from its capacity
 * (buffer.length), with static helpers for comparing and searching plain byte arrays. Content
 * changes go through assign, which replaces everything from index 0, or through appendBytes and
 * appendByte, which call ensureCapacity and then copy at length. Only the first length bytes are
 * content, and the rest of the buffer is spare room. Text conversion goes through ByteStrings
 * using the charset name set by setEncoding. Builders made with an explicit size return to a
 * buffer of that size on reset.
 */
package DrariLio;

/**
 * String/byte[]/StringBuilder 등 여러 클래스의 핵심 작업을 byte[]만으로 구현.
 */

class ByteArrayBuilder
{
	/**
	 * The capacity can be larger than length, so readers must stop at length and not at
	 * buffer.length.
	 */
	private byte[] buffer;					// bytes 버퍼
	private int mark;
	private int length;						// 실제 길이
	private String encoding;				// 문자열로 변환할 때 사용할 Charset 이름
	/**
	 * Set only by the int constructor, so the other constructors leave reset free to keep a buffer
	 * of whatever size it has grown to.
	 */
	private int fixedSize = -1;				// -1이 아니면 reset()에서 이 크기의 버퍼로 되돌린다

	//--------------------------------------------------------------------------------------

	ByteArrayBuilder()
	//--------------------------------------------------------------------------------------
	{
		buffer = new byte[256];
	}

	ByteArrayBuilder(String v)
	//--------------------------------------------------------------------------------------
	{
		this(ByteStrings.toBytes(v));
	}

	ByteArrayBuilder(byte[] v)
	//--------------------------------------------------------------------------------------
	{
		this(v, 0, v.length);
	}

	ByteArrayBuilder(byte[] v, int offset, int count)
	//--------------------------------------------------------------------------------------
	{
		this.buffer = new byte[256];
		assign(v, offset, count);
	}

	ByteArrayBuilder(int count)
	//--------------------------------------------------------------------------------------
	{
		this.buffer = new byte[count];
		// Recording the size here lets reset drop a buffer that appends have grown and go back to
		// this size.
		this.fixedSize = count;
	}

	ByteArrayBuilder setEncoding(String encoding)
	//--------------------------------------------------------------------------------------
	{
		this.encoding = encoding; return this;
	}

	void reset()
	//---------------------------------------------------------------------------------------
	{
		length = 0;
		// With no fixed size, the current array is kept, so its capacity is reused after the
		// reset.
		if (fixedSize == -1) {
			;
		}
		else if (buffer.length != fixedSize) {
			buffer = new byte[fixedSize];
		}
	}

	ByteArrayBuilder assign(byte[] v, int offset, int count)
	//--------------------------------------------------------------------------------------
	{
		// When the array already has room, the bytes are copied into it in place; otherwise a new
		// array exactly count long replaces it, so capacity may shrink to the data size.
		if (buffer.length > count) {
			System.arraycopy(v, offset, buffer, 0, count);
		}
		else {
			buffer = ByteStrings.copy(v, offset, count);
		}
		length = count;
		return this;
	}

	ByteArrayBuilder assign(byte[] v, int count)
	//--------------------------------------------------------------------------------------
	{
		return assign(v, 0, count);
	}

	ByteArrayBuilder assign(byte[] v)
	//--------------------------------------------------------------------------------------
	{
		return assign(v, v.length);
	}

	ByteArrayBuilder setString(String v)
	//--------------------------------------------------------------------------------------
	{
		return assign(ByteStrings.getBytes(v, encoding));
	}

	ByteArrayBuilder writeBytes(byte[] v)
	//--------------------------------------------------------------------------------------
	{
		// On an empty builder this replaces the contents through assign, which may replace the
		// array; otherwise the bytes go after the existing content.
		return (length == 0) ? assign(v) : appendBytes(v);
	}

	ByteArrayBuilder writeBytes(byte[] v, int offset, int count)
	//--------------------------------------------------------------------------------------
	{
		// appendBytes takes an end index, not a count, so the count is turned into offset + count
		// here.
		return (length == 0) ? assign(v, offset, count) : appendBytes(v, offset, offset + count);
	}

	ByteArrayBuilder append(ByteArrayBuilder v)
	//--------------------------------------------------------------------------------------
	{
		appendBytes(v.toByteArray()); return this;
	}

	ByteArrayBuilder appendString(String v) throws ByteArrayException
	//--------------------------------------------------------------------------------------
	{
		return appendBytes(ByteStrings.getBytes(v, encoding));
	}

	ByteArrayBuilder appendBytes(byte[] v)
	//--------------------------------------------------------------------------------------
	{
		return appendBytes(v, 0, v.length);
	}

	ByteArrayBuilder appendBytes(byte[] v, int offset, int end)
	//--------------------------------------------------------------------------------------
	{
		// A null array is ignored and the builder is returned unchanged.
		if (v != null) {
			final int count = end - offset;
			ensureCapacity(count);
			System.arraycopy(v, offset, buffer, length, count);
			length += count;
		}
		return this;
	}

	ByteArrayBuilder appendInt(int v)
	//--------------------------------------------------------------------------------------
	{
		return appendBytes(ByteStrings.toBytes(v));
	}

	ByteArrayBuilder appendInt(int v, int radix)
	//--------------------------------------------------------------------------------------
	{
		return appendBytes(ByteStrings.toBytes(v, radix));
	}

	ByteArrayBuilder appendLong(long v)
	//--------------------------------------------------------------------------------------
	{
		return appendBytes(ByteStrings.toBytes(v, 8));
	}

	ByteArrayBuilder appendByte(byte v)
	//--------------------------------------------------------------------------------------
	{
		ensureCapacity(1);
		buffer[length++] = v;
		return this;
	}

	ByteArrayBuilder removeRange(int from, int to)
	//--------------------------------------------------------------------------------------
	{
		// A range that is out of bounds or empty is ignored. For example, with length 10 and a
		// range of 2 to 5, bytes 5 to 9 move down to index 2 and length becomes 7.
		if (0 <= from && from < to && to <= length) {
			System.arraycopy(buffer, to, buffer, from, length - to);
			length -= (to - from);
		}
		return this;
	}

	ByteArrayBuilder removeFrom(int from)
	//--------------------------------------------------------------------------------------
	{
		return removeRange(from, length);
	}

	ByteArrayBuilder replaceAll(byte[] srce, byte[] dest, int from)
	//--------------------------------------------------------------------------------------
	{
		if (0 <= from && from < length) {
			int p = -1;
			// The search only covers the first length bytes. For example, with "aXbXc", srce "X"
			// and dest "YY": p=1, after=2, dd=1; the tail moves right by one, "YY" is written at
			// 1, giving "aYYbXc", and the next search starts at 3.
			while ((p = indexOf(srce, from)) != -1) {
				final int after = p + srce.length;
				// dd is the change in size for one replacement (dest.length - srce.length). A
				// negative dd shifts the tail left, and ensureCapacity then finds no need to grow.
				final int dd = (p + dest.length) - after;

				// 필요하면 buffer를 늘린다
				ensureCapacity(dd);
				// p부터 after 이후를 뒤로 밀어서 p에 dest를 채운다.
				System.arraycopy(buffer, after, buffer, after + dd, length - after);
				System.arraycopy(dest, 0, buffer, p, dest.length);
				// The search resumes after the inserted dest, so a dest that contains srce is not
				// matched again and cannot loop forever.
				from = p + dest.length;
				length += dd;
			}
		}
		return this;
	}

	ByteArrayBuilder replaceAll(byte[] srce, byte[] dest)
	//--------------------------------------------------------------------------------------
	{
		return replaceAll(srce, dest, 0);
	}

	private void ensureCapacity(int count)
	//--------------------------------------------------------------------------------------
	{
		// When the array must grow, it gets 25% spare room. For example, length 250 plus count 10
		// needs 260, so the new array holds 325, and only the first length bytes are copied over.
		final int len = length + count;			// 필요한 길이
		if (buffer.length < len) {
			try {
				byte[] v = new byte[len + (len / 4)];
				System.arraycopy(buffer, 0, v, 0, length);
				buffer = v;
			}
			catch (OutOfMemoryError ex) {
				throw new ByteArrayException("Java heap space out of memory.");
			}
		}
	}

	//--------------------------------------------------------------------------------------

	static boolean startsWith(byte[] v, byte[] lead)
	//---------------------------------------------------------------------------------------
	{
		if (v.length < lead.length) {
			return false;
		}
		for (int i = 0; i < lead.length; ++i) {
			if (v[i] != lead[i]) {
				return false;
			}
		}
		return true;
	}

	static boolean endsWith(byte[] v, byte[] end)
	//---------------------------------------------------------------------------------------
	{
		if (v.length < end.length) {
			return false;
		}
		// Compares the two arrays backwards from their last bytes: i=1 checks both final bytes, up
		// to end.length.
		for (int i = 1; i <= end.length; ++i) {
			if (v[v.length - i] != end[end.length - i]) {
				return false;
			}
		}
		return true;
	}

	static int indexOf(byte[] v, byte[] value, int from)
	//---------------------------------------------------------------------------------------
	{
		return indexOfRange(v, value, from, v.length);
	}

	static int indexOfRange(byte[] v, byte[] value, int from, int end)
	//---------------------------------------------------------------------------------------
	{
		// end becomes one past the last index where a match can start. For example, end 5 with a
		// 2-byte value gives 4, so the last check compares bytes 3 and 4. An empty value, or a
		// value longer than the range, returns -1.
		end = end - value.length + 1;
		if (0 == value.length || end < 0) {
			return -1;
		}

		final byte first = value[0];
		for (int i = from; i < end; ++i) {
			if (v[i] == first) {
				// Byte 0 has already matched, so the check goes on from n=1 until the whole value
				// has matched.
				for (int n = 1; ; ++n) {
					if (n >= value.length) {
						return i;					// i부터 일치함.
					}
					else if (v[i + n] != value[n]) {
						break;
					}
				}
			}
		}
		return -1;
	}

	static int indexOf(byte[] v, byte[] value)
	//---------------------------------------------------------------------------------------
	{
		return indexOfRange(v, value, 0, v.length);
	}

	int indexOf(byte[] value, int from)
	//---------------------------------------------------------------------------------------
	{
		// The search is bounded by length and not by capacity, so spare bytes in the buffer are
		// never matched.
		return indexOfRange(buffer, value, from, length);
	}

	int indexOfRange(byte[] value, int from, int end)
	//---------------------------------------------------------------------------------------
	{
		return indexOfRange(buffer, value, from, end);
	}

	int indexOf(byte[] value)
	//---------------------------------------------------------------------------------------
	{
		return indexOfRange(buffer, value, 0, length);
	}

	static int lastIndexOfRange(byte[] v, byte[] value, int from, int end)
	//---------------------------------------------------------------------------------------
	{
		// from is moved back so the whole value fits at or before the original from. For example,
		// from 9 with a 3-byte value starts at 7 and checks bytes 7 to 9.
		from = from - (value.length - 1);
		if (from < 0) {
			return -1;
		}

		final byte first = value[0];
		// end is exclusive, so the callers pass -1 to search down to index 0.
		for (int i = from; i > end; --i) {
			if (v[i] == first) {
				for (int n = 1; ; ++n) {
					if (n >= value.length) {
						return i;					// i부터 일치함.
					}
					else if (v[i + n] != value[n]) {
						break;
					}
				}
			}
		}
		return -1;
	}

	static int lastIndexOf(byte[] v, byte[] value)
	//---------------------------------------------------------------------------------------
	{
		return lastIndexOfRange(v, value, v.length - 1, -1);
	}

	int lastIndexOf(byte[] value, int from)
	//---------------------------------------------------------------------------------------
	{
		return lastIndexOfRange(buffer, value, from, -1);
	}

	int lastIndexOf(byte[] value)
	//---------------------------------------------------------------------------------------
	{
		return lastIndexOfRange(buffer, value, length - 1, -1);
	}

	byte byteAt(int p)
	//--------------------------------------------------------------------------------------
	{
		return buffer[p];
	}

	byte[] toByteArray()
	//--------------------------------------------------------------------------------------
	{
		byte[] v = new byte[length];
		System.arraycopy(buffer, 0, v, 0, length);
		return v;
	}

	byte[] copyRange(int from, int to)
	//---------------------------------------------------------------------------------------
	{
		// to is exclusive, so the copy has to - from bytes.
		byte[] v = new byte[to - from];
		System.arraycopy(buffer, from, v, 0, to - from);
		return v;
	}

	byte[] copyFrom(int start)
	//---------------------------------------------------------------------------------------
	{
		return copyRange(start, length);
	}

	int size()
	//---------------------------------------------------------------------------------------
	{
		return length;
	}

	byte[] getBuffer()
	//---------------------------------------------------------------------------------------
	{
		// This returns the internal array itself, not a copy. Its length is the capacity, so only
		// the first size() bytes are content.
		return buffer;
	}

	static boolean contentEquals(byte[] a, byte[] b)
	//---------------------------------------------------------------------------------------
	{
		// Returns false if either array is null, even when both are null.
		if (null != a && null != b && a.length == b.length) {
			for (int i = 0; i < a.length; ++i) {
				if (a[i] != b[i]) {
					return false;
				}
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * a.regionMatches(aFrom, b, bFrom, len)와 같은 기능을 제공
	 */
	static boolean regionMatches(byte[] a, int aFrom, byte[] b, int bFrom, int len)
	//---------------------------------------------------------------------------------------
	{
		if (null == a || null == b) {
			return false;
		}
		// Negative start positions are treated as 0 before the length check.
		aFrom = (aFrom < 0) ? 0 : aFrom;
		bFrom = (bFrom < 0) ? 0 : bFrom;
		if (a.length - aFrom < len || b.length - bFrom < len) {
			return false;
		}
		else {
			for (int i = 0; i < len; ++i) {
				if (a[aFrom + i] != b[bFrom + i]) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * b의 원소 중에서 v와 동일한 것의 위치를 리턴
	 */
	static int indexOfAny(byte[] v, byte[][] b)
	//---------------------------------------------------------------------------------------
	{
		for (int i = 0; i < b.length; ++i) {
			if (contentEquals(v, b[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString()
	//---------------------------------------------------------------------------------------
	{
		// This conversion does not use the encoding field; decode and decodeRange do.
		return ByteStrings.asString(buffer, 0, length);
	}

	public String decodeRange(int from, int to)
	// from부터 to 앞까지의 바이트를 encoding으로 디코딩한 문자열을 리턴한다
	//---------------------------------------------------------------------------------------
	{
		// 문자열 변환
		return ByteStrings.decode(buffer, from, to - from, encoding);
	}

	public String decode() throws ByteArrayException
	// 버퍼 전체를 encoding으로 디코딩한 문자열을 리턴한다
	//---------------------------------------------------------------------------------------
	{
		// 문자열 변환
		return ByteStrings.decode(buffer, 0, length, encoding);
	}
}
