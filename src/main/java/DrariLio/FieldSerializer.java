/*
 * Maps each protobuf field type to the matching CodedOutputStream or CodedInputStream call, so
 * callers can handle a value by its declared type without a switch of their own. The writer and
 * the sizer must stay in step: each case of computeSize gives the byte count that the same case of
 * writeField emits. Values are passed boxed, and each case casts to one exact wrapper type. An
 * INT64 field given an Integer, for example, throws ClassCastException.
 */
package DrariLio;

import java.io.IOException;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.WireFormat;

/**
 * Writes, sizes and reads one protobuf field value of a given type, without its tag.
 */
class FieldSerializer {

	static int makeTag(int fieldNumber, int wireType) {
		// The low three bits carry the wire type and the rest carry the field number. For example,
		// field 5 with wire type 2 gives (5 << 3) | 2 = 42.
		return (fieldNumber << 3) | wireType;
	}

	/**
	 * Writes the value only. The caller writes the tag first with makeTag and, for GROUP, any
	 * closing tag as well.
	 */
	static void writeField(CodedOutputStream out, WireFormat.FieldType type, Object value) throws IOException {
		switch (type) {
		case DOUBLE: out.writeDoubleNoTag((Double) value); break;
		case FLOAT: out.writeFloatNoTag((Float) value); break;
		case INT64: out.writeInt64NoTag((Long) value); break;
		case UINT64: out.writeUInt64NoTag((Long) value); break;
		case INT32: out.writeInt32NoTag((Integer) value); break;
		case FIXED64: out.writeFixed64NoTag((Long) value); break;
		case FIXED32: out.writeFixed32NoTag((Integer) value); break;
		case BOOL: out.writeBoolNoTag((Boolean) value); break;
		case STRING: out.writeStringNoTag((String) value); break;
		case BYTES: out.writeBytesNoTag((ByteString) value); break;
		case UINT32: out.writeUInt32NoTag((Integer) value); break;
		case SFIXED32: out.writeSFixed32NoTag((Integer) value); break;
		case SFIXED64: out.writeSFixed64NoTag((Long) value); break;
		case SINT32: out.writeSInt32NoTag((Integer) value); break;
		case SINT64: out.writeSInt64NoTag((Long) value); break;
		case ENUM: out.writeEnumNoTag((Integer) value); break;
		case MESSAGE: out.writeMessageNoTag((MessageLite) value); break;
		// A GROUP body is written as the message's own fields with no length prefix, unlike
		// MESSAGE.
		case GROUP: ((MessageLite) value).writeTo(out); break;
		}
	}

	static int computeSize(WireFormat.FieldType type, Object value) {
		switch (type) {
		case DOUBLE: return CodedOutputStream.computeDoubleSizeNoTag((Double) value);
		case FLOAT: return CodedOutputStream.computeFloatSizeNoTag((Float) value);
		case INT64: return CodedOutputStream.computeInt64SizeNoTag((Long) value);
		case UINT64: return CodedOutputStream.computeUInt64SizeNoTag((Long) value);
		case INT32: return CodedOutputStream.computeInt32SizeNoTag((Integer) value);
		case FIXED64: return CodedOutputStream.computeFixed64SizeNoTag((Long) value);
		case FIXED32: return CodedOutputStream.computeFixed32SizeNoTag((Integer) value);
		case BOOL: return CodedOutputStream.computeBoolSizeNoTag((Boolean) value);
		case STRING: return CodedOutputStream.computeStringSizeNoTag((String) value);
		case BYTES: return CodedOutputStream.computeBytesSizeNoTag((ByteString) value);
		case UINT32: return CodedOutputStream.computeUInt32SizeNoTag((Integer) value);
		case SFIXED32: return CodedOutputStream.computeSFixed32SizeNoTag((Integer) value);
		case SFIXED64: return CodedOutputStream.computeSFixed64SizeNoTag((Long) value);
		case SINT32: return CodedOutputStream.computeSInt32SizeNoTag((Integer) value);
		case SINT64: return CodedOutputStream.computeSInt64SizeNoTag((Long) value);
		case ENUM: return CodedOutputStream.computeEnumSizeNoTag((Integer) value);
		case MESSAGE: return CodedOutputStream.computeMessageSizeNoTag((MessageLite) value);
		// GROUP and any other type not listed reach this branch, which counts the message bytes
		// without a length prefix, matching how writeField writes a group.
		default: return ((MessageLite) value).getSerializedSize();
		}
	}

	/**
	 * Returns the boxed value for scalar, string and bytes types. ENUM, MESSAGE and GROUP have no
	 * case here, so they reach the default and throw IllegalArgumentException.
	 */
	static Object readField(CodedInputStream in, WireFormat.FieldType type, boolean checkUtf8) throws IOException {
		switch (type) {
		case DOUBLE: return in.readDouble();
		case FLOAT: return in.readFloat();
		case INT64: return in.readInt64();
		case UINT64: return in.readUInt64();
		case INT32: return in.readInt32();
		case FIXED64: return in.readFixed64();
		case FIXED32: return in.readFixed32();
		case BOOL: return in.readBool();
		// With checkUtf8 set, malformed UTF-8 makes the read throw instead of producing a string
		// with replacement characters.
		case STRING: return checkUtf8 ? in.readStringRequireUtf8() : in.readString();
		case BYTES: return in.readBytes();
		case UINT32: return in.readUInt32();
		case SFIXED32: return in.readSFixed32();
		case SFIXED64: return in.readSFixed64();
		case SINT32: return in.readSInt32();
		case SINT64: return in.readSInt64();
		default: throw new IllegalArgumentException("readField() cannot handle " + type + " fields.");
		}
	}
}
