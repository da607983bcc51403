/*
 * Reads a struct holding a byte array followed by an int count.
 */
package DrariLio;

class BytesWithCount {
  public byte[] bytes = new byte[0];
  public int count = 0;

  public void readFrom(StructReader reader) {
    reader.readStructBegin();
    bytes = reader.readBinary();
    count = reader.readInt();
    reader.readStructEnd();
  }
}
