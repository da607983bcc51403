package DrariLio;

/**
 * Writes values to an output.
 */
public interface ValueWriter extends DataWriter
{
  /**
   * Write the name of a value, the type and the value.
   * @param name The name of the value.
   * @param type The type of the value.
   * @param value The value to write.
   * @param indx The value's index.
   */
  public void writeValue(String name, String type, String value, int indx);
  
  /**
   * Write the name of a value, the type and the value, along with binary data.
   * @param name The name of the value.
   * @param type The type of the value.
   * @param value The value to write.
   * @param indx The value's index.
   * @param binaryType The binary data type.
   * @param binaryLength The length of the binary data.
   * @param binaryValue The value of the binary data.
   */
  public void writeBinaryValue(String name, String type, String value, int indx,
      String binaryType, long binaryLength, String binaryValue);

  /**
   * Write a set of flags.
   * @param value The value to write.
   * @param indx The index value.
   * @param flags The flags to write.
   */
  public void writeFlags(int value, int indx, boolean[] flags);
}
