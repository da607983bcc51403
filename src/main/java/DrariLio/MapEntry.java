/*
 * A protobuf-lite message that holds one key and one value, encoded as field 1 and field 2 with
 * the wire types kept in the metadata. The default instance from newDefaultInstance owns a
 * Metadata that points back to it and carries both field types and the parser. Entries and
 * builders made from that instance share the same Metadata. Parsing starts from the default key
 * and value and overwrites whichever fields appear, and Builder copies the key and value into and
 * out of immutable entries.
 */
package DrariLio;

import java.io.IOException;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

public class MapEntry<K, V> extends AbstractMessageLite<MapEntry<K, V>, MapEntry.Builder<K, V>> {

	private static final int KEY_FIELD_NUMBER = 1;
	private static final int VALUE_FIELD_NUMBER = 2;
	private final K key;
	private final V value;
	private final Metadata<K, V> metadata;
	/**
	 * -1 means the size is not yet computed. Key and value are final, so a cached size stays
	 * valid.
	 */
	private volatile int memoizedSize = -1;

	// 描述了wire id是如何解析为特定field
	static class Metadata<K, V> {
		public final MapEntry<K, V> defaultInstance;
		public final WireFormat.FieldType keyType;
		public final WireFormat.FieldType valueType;
		public final Parser<MapEntry<K, V>> parse;

		/**
		 * The parser built here creates entries through the parsing constructor, so every entry it
		 * parses shares this metadata.
		 */
		public Metadata(MapEntry<K, V> defaultInstance, WireFormat.FieldType keyType,
				WireFormat.FieldType valueType) {
			this.defaultInstance = defaultInstance;
			this.keyType = keyType;
			this.valueType = valueType;
			this.parse = new AbstractParser<MapEntry<K, V>>() {

				public MapEntry<K, V> parseEntry(CodedInputStream input,
						ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
					return new MapEntry<K, V>(Metadata.this, input, extensionRegistry);
				}

				@Override
				public MapEntry<K, V> parsePartialFrom(CodedInputStream input,
						ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
					return parseEntry(input, extensionRegistry);
				}

			};
		}
	}

	private MapEntry(WireFormat.FieldType keyType, K key,
			WireFormat.FieldType valueType, V value) {
		// The new instance is its own defaultInstance, which later supplies the fallback key and
		// value.
		this.metadata = new Metadata<K, V>(this, keyType, valueType);
		this.key = key;
		this.value = value;
	}

	private MapEntry(Metadata<K, V> metadata, K key, V value) {
		this.metadata = metadata;
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return this.value;
	}

	public static <K, V> MapEntry<K, V> newDefaultInstance(
			WireFormat.FieldType keyType, K key, WireFormat.FieldType valueType, V value) {
		return new MapEntry<K, V>(keyType, key, valueType, value);
	}

	@Override
	public void writeTo(CodedOutputStream output) throws IOException {
		// The key is written before the value, each as a tag followed by its encoded data.
		this.writeField(KEY_FIELD_NUMBER, metadata.keyType, key, output);
		this.writeField(VALUE_FIELD_NUMBER, metadata.valueType, value, output);
	}

	private void writeField(int number, WireFormat.FieldType type, Object value,
			CodedOutputStream output) throws IOException {
		output.writeTag(number, type.getWireType());
		FieldSerializer.writeField(output, type, value);
	}

	@Override
	public int getSerializedSize() {
		// The sum of tag and data sizes for both fields is computed once and then cached.
		if (memoizedSize != -1)
			return memoizedSize;
		int size = 0;
		size += this.computeFieldSize(KEY_FIELD_NUMBER, metadata.keyType, key);
		size += this.computeFieldSize(VALUE_FIELD_NUMBER, metadata.valueType, value);
		memoizedSize = size;
		return size;
	}

	private int computeFieldSize(int number, WireFormat.FieldType type,
			Object value) {
		return CodedOutputStream.computeTagSize(number)
				+ FieldSerializer.computeSize(type, value);
	}

	private MapEntry(Metadata<K, V> metadata, CodedInputStream input,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		try {
			// A missing field keeps the default key or value, so empty input gives an entry equal
			// to the default.
			K key = metadata.defaultInstance.key;
			V value = metadata.defaultInstance.getValue();

			while (true) {
				int tag = input.readTag();
				// A tag of 0 marks the end of the input.
				if (tag == 0) {
					break;
				}
				// A field matches only when both its number and its declared wire type agree.
				// Anything else, including a key sent with another wire type, goes to skipField.
				if (tag == FieldSerializer.makeTag(KEY_FIELD_NUMBER, metadata.keyType
						.getWireType())) {
					key = parseField(input, extensionRegistry, metadata.keyType, key);
				} else if (tag == FieldSerializer.makeTag(VALUE_FIELD_NUMBER, metadata.valueType
						.getWireType())) {
					value = parseField(input, extensionRegistry, metadata.valueType, value);
				} else {
					// skipField returns false on an end-group tag, which ends this entry.
					if (!input.skipField(tag)) {
						break;
					}
				}
			}
			this.metadata = metadata;
			this.key = key;
			this.value = value;
		} catch (InvalidProtocolBufferException e) {
			// The partly read entry is attached to the exception.
			throw e.setUnfinishedMessage(this);
		} catch (IOException ex) {
			throw new InvalidProtocolBufferException(ex.getMessage())
					.setUnfinishedMessage(this);
		}
	}

	private <T> T parseField(CodedInputStream input, ExtensionRegistryLite extensionRegistry,
			WireFormat.FieldType type, T value) throws IOException {
		switch (type) {
		case MESSAGE: {
			// A message value is merged into a builder of the current value, so the input is
			// layered on the default. buildPartial skips the required-field check.
			MessageLite.Builder subBuilder = ((MessageLite) value)
					.toBuilder();
			input.readMessage(subBuilder, extensionRegistry);
			return (T) subBuilder.buildPartial();
		}
		case GROUP: {
			throw new RuntimeException("Groups are not allowed in maps.");
		}
		case ENUM:
			// An enum is kept as its raw Integer number.
			return (T) Integer.valueOf(input.readEnum());
		default: {
			return (T) FieldSerializer
						.readField(input, type, true);
		}
		}
	}

	@Override
	public Parser<MapEntry<K, V>> getParserForType() {
		return metadata.parse;
	}

	public Builder<K, V> newEntryBuilder() {
		return new Builder<K, V>(metadata);
	}

	public Builder<K, V> toEntryBuilder() {
		return new Builder<K, V>(metadata, key, this.value);
	}

	public MapEntry<K, V> getDefaultEntry() {
		return metadata.defaultInstance;
	}

	@Override
	public boolean isInitialized() {
		// Only message values can be uninitialized; any other value type always passes.
		if (metadata.valueType.getJavaType() == WireFormat.JavaType.MESSAGE) {
			return ((MessageLite) value).isInitialized();
		}
		return true;
	}

	@Override
	public MessageLite.Builder toBuilder() {
		return this.toEntryBuilder();
	}

	@Override
	public MessageLite.Builder newBuilderForType() {
		return this.newEntryBuilder();
	}

	@Override
	public MessageLite getDefaultInstanceForType() {
		return this.getDefaultEntry();
	}

	public static class Builder<K, V> extends
			AbstractMessageLite.Builder<MapEntry<K, V>, MapEntry.Builder<K, V>> {

		private K key;
		private V value;
		private final Metadata<K, V> metadata;

		/**
		 * A fresh builder starts from the default key and value.
		 */
		private Builder(Metadata<K, V> metadata) {
			this.metadata = metadata;
			this.key = metadata.defaultInstance.key;
			this.value = metadata.defaultInstance.value;
		}

		public K getKey() {
			return key;
		}

		public V getValue() {
			return value;
		}

		public Builder<K, V> setKey(K key) {
			this.key = key;
			return this;
		}

		public Builder<K, V> setValue(V value) {
			this.value = value;
			return this;
		}

		public Builder<K, V> clearKey() {
			key = metadata.defaultInstance.key;
			return this;
		}

		public Builder<K, V> clearValue() {
			value = metadata.defaultInstance.value;
			return this;
		}

		public Builder<K, V> clearEntry() {
			key = metadata.defaultInstance.key;
			value = metadata.defaultInstance.value;
			return this;
		}

		/**
		 * Throws when the value is a message missing required fields; buildEntry skips this check.
		 */
		public MapEntry<K, V> buildCheckedEntry() {
			MapEntry<K, V> result = buildEntry();
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			}
			return result;
		}

		public MapEntry<K, V> buildEntry() {
			return new MapEntry<K, V>(metadata, key, value);
		}

		@Override
		public Builder<K, V> clone() {
			return new MapEntry.Builder<K, V>(metadata, key, value);
		}

		@Override
		public MessageLite getDefaultInstanceForType() {
			return metadata.defaultInstance;
		}

		@Override
		public boolean isInitialized() {
			if (metadata.valueType.getJavaType() == WireFormat.JavaType.MESSAGE) {
				return ((MessageLite) value).isInitialized();
			}
			return true;
		}

		private Builder(Metadata<K, V> metadata, K key, V value) {
			this.metadata = metadata;
			this.key = key;
			this.value = value;

		}

		@Override
		public Builder<K, V> mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			// Parses a whole entry with the shared metadata and replaces both key and value
			// instead of merging into them.
			MapEntry mapEntry = new MapEntry(metadata, input, extensionRegistry);
			key = (K) mapEntry.key;
			value = (V) mapEntry.value;
			return this;
		}

		public MessageLite.Builder cloneBuilder() {
			return clone();
		}

		@Override
		public MessageLite buildPartial() {
			return buildEntry();
		}

		@Override
		public MessageLite build() {
			return buildCheckedEntry();
		}

		@Override
		public MessageLite.Builder clear() {
			return clearEntry();
		}

		/**
		 * Copies both fields from the other entry and replaces the current ones.
		 */
		@Override
		protected Builder<K, V> internalMergeFrom(MapEntry<K, V> message) {
			key = message.key;
			value = message.value;
			return this;
		}
	}
}
