package DrariLio;

class BytesWithCount {
  public byte[] bytes = new byte[0];
  public int count = 0;

  public void readFrom(StructReader writableWrapper) {
    writableWrapper.readStructBegin();
    bytes = writableWrapper.readBinary();
    count = writableWrapper.readInt();
    writableWrapper.readStructEnd();
  }
}
