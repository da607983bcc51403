/*
 * Declares a sink of write callbacks through which records of many shapes, from a single labelled
 * int or a text string to byte buffers and long lists of fields, are handed to an implementation.
 * The interface holds no state and fixes no order of calls; what each write does is left entirely
 * to the implementor.
 */
package DrariLio;

public interface EventSink {

  public void writeFullRecord(String rsbId, String select, String from, String where, boolean[] checkFlag,
      String[] misc, boolean[] descFlag, int[] rss, String[] values);

  /**
   * Pairs a label with one int value.
   */
  public void writeIntField(String what,
      int value);

  public void writeTableEntry(String colDesc,
      String defaultVal,
      String range,
      String newlineChar,
      String outputType,
      int maxlen,
      String longName,
      String[] valueList,
      String defaultCharset,
      int precision);

  public void writeRowDetail(int transId,
      String oldRsbId,
      String query,
      String newRecordId,
      String callerPage,
      String miscFlag,
      int recordsAffected,
      String details,
      long totalTime,
      String homedir,
      boolean[] checkFlag);

  public void writeCode(int dependency, String code);

  public void writeTriple(int dependency,
      String message,
      String additional);

  /**
   * The byte buffer comes with a charset name alongside it.
   */
  public void writeBytes(int nc,
      byte[] buf,
      int mask,
      String charset);

  public void writeBlob(byte[] blobHeader,
      String rsbId,
      String binchunk,
      String penalty,
      boolean[] textwrap);

  public void writeText(String string);

  public void writeList(int nc,
      String id,
      String popup,
      String newrs,
      String preprocInstr,
      String postmsg);

  public void writeBinaryRecord(int extra,
      String csr,
      String query,
      String position,
      String misc,
      String text,
      long bytesEscapes,
      byte[] global);

}
