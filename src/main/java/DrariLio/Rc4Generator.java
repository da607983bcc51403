/*
 * Produces an RC4 keystream. setKey runs the key schedule over sBox and resets the two indices
 * kept in state, and each crypt call continues the stream from where the previous one stopped.
 */
package DrariLio;

public class Rc4Generator extends RandomGenerator {

  private int[] sBox = new int[256];
  private int[] state = new int[2];

  public Rc4Generator() {
    this.state[1] = this.state[0] = 0;
  }

  public void setKey(byte[] key) {
    this.state[1] = this.state[0] = 0;

    // A null or empty key leaves sBox unchanged and only resets the indices.
    if (key == null || key.length == 0) {
      return;
    }

    for (int i = 0; i < 256; ++i)
      sBox[i] = i;

    int j = 0;
    for (int i = 0; i < 256; ++i) {
      // Masking with 0xFF makes signed key bytes act as unsigned: j=3, sBox[i]=10 and key byte -1
      // give 12, just as 3+10+255 would.
      j = (j + sBox[i] + key[i % key.length]) & 0xFF;
      int temp = sBox[i];
      sBox[i] = sBox[j];
      sBox[j] = temp;
    }
  }

  public int[] getSBox() {
    return sBox;
  }

  public void nextBytes(byte[] data) {
    crypt(data);
  }

  @Override
  public void crypt(byte[] data) {
    if (data == null || data.length <= 0) {
      return;
    }
    int i = state[0];
    int j = state[1];

    for (int idx = 0; idx < data.length; ++idx) {
      i = (i + 1) & 0xFF;
      j = (j + sBox[i]) & 0xFF;
      int temp = sBox[i];
      sBox[i] = sBox[j];
      sBox[j] = temp;
      // The array is overwritten with keystream bytes, not XORed with them.
      data[idx] = (byte) (sBox[(sBox[i] + sBox[j]) & 0xFF] & 0xFF);
    }
    state[0] = i;
    state[1] = j;
  }

}
