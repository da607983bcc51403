/*
 * Reads a struct with up to two fields in order, a boolean then an int.
 */
package DrariLio;

class BoolAndIntHolder {
  public boolean b = false;
  public int i = -1;

  /**
   * Fields that are absent keep their defaults of false and -1.
   */
  public void readFrom(StructReader reader) {
    reader.readStructBegin();
    if (reader.hasNextField()) {
      b = reader.readBool();
    }
    if (reader.hasNextField()) {
      i = reader.readInt();
    }
    reader.readStructEnd();
  }
}
