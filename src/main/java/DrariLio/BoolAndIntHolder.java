package DrariLio;

class BoolAndIntHolder {
  public boolean b = false;
  public int i = -1;

  public void readFrom(StructReader writableWrapper) {
    writableWrapper.readStructBegin();
    if (writableWrapper.hasNextField()) {
      b = writableWrapper.readBool();
    }
    if (writableWrapper.hasNextField()) {
      i = writableWrapper.readInt();
    }
    writableWrapper.readStructEnd();
  }
}
