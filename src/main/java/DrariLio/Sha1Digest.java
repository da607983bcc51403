package DrariLio;

public class Sha1Digest extends Digest {

  private static final int[] ROUND_CONSTANTS = {0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xCA62C1D6};

  private int[] digestState = new int[20];
  private int bufferOffset = 0;
  private byte[] buffer = new byte[64];
  private int bitCountHigh = 0;
  private int bitCountLow = 0;
  private boolean finalized = false;

  private int[] schedule = new int[80];

  public Sha1Digest() {
    hashSize = 160;

    reset();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Sha1Digest copy = new Sha1Digest();
    for (int i = 0; i < 20; ++i) {
      copy.digestState[i] = digestState[i];
    }
    copy.bufferOffset = bufferOffset;
    for (int i = 0; i < buffer.length; ++i) {
      copy.buffer[i] = buffer[i];
    }
    copy.bitCountHigh = bitCountHigh;
    copy.bitCountLow = bitCountLow;
    copy.finalized = finalized;
    for (int i = 0; i < schedule.length; ++i) {
      copy.schedule[i] = schedule[i];
    }
    return copy;
  }

  @Override
  public void reset() {
    bitCountLow = 0;
    bitCountHigh = 0;
    bufferOffset = 0;
    digestState[0] = 0x67452301;
    digestState[1] = 0xEFCDAB89;
    digestState[2] = 0x98BADCFE;
    digestState[3] = 0x10325476;
    digestState[4] = 0xC3D2E1F0;
    finalized = false;
  }

  @Override
  protected byte[] digest() {

    if (!Defaults.sha1Enabled)
      throw new FtpException(702, "SHA1 is deprecated.");

    if (!finalized) {
      padBuffer();
      for (int i = 0; i < 64; ++i) {
        buffer[i] = 0;
      }
      bitCountLow = 0;
      bitCountHigh = 0;
      finalized = true;
    }

    hashValue = new byte[20];

    for (int i = 0; i < 20; ++i) {
      // Big-endian serialization of the five state words
      hashValue[i] = (byte)(digestState[i >>> 2] >>> (8 * (3 - (i & 3))));
    }

    return hashValue;
  }

  @Override
  protected void update(byte[] input, int offset, int length) {

    if (!Defaults.sha1Enabled)
      throw new FtpException(702, "SHA1 is deprecated.");

    if (input == null) {
      throw new ArgumentNullException("data");
    }

    while (length > 0) {
      // Process the buffer when we have 64 bytes/512 bits

      int toCopy = Math.min(length, 64 - bufferOffset);

      NetUtils.copy(input, offset, buffer, bufferOffset, toCopy);

      offset += toCopy;
      length -= toCopy;
      bufferOffset += toCopy;

      int newBitCountLow = bitCountLow + toCopy * 8;
      // Carry into the high word when the low word wraps around
      if (bitCountLow < 0 && newBitCountLow >= 0) {
        if (++bitCountHigh == 0) {
          // The 64-bit bit count overflowed
          return;
        }
      }
      bitCountLow = newBitCountLow;

      if (bufferOffset == 64) {
        processBlock();
      }
    }
  }

  private void processBlock() {

    // The 80 schedule words with 32 bits-per-element:
    for (int i = 0; i < 16; ++i) {
      schedule[i] = buffer[i*4]   << 24 & 0xFF000000;
      schedule[i] |= buffer[i*4+1] << 16 & 0x00FF0000;
      schedule[i] |= buffer[i*4+2] << 8  & 0x0000FF00;
      schedule[i] |= buffer[i*4+3]       & 0x000000FF;
    }

    for (int i = 16; i < 80; ++i) {
      int mix = schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16];
      schedule[i] = mix << 1 | mix >>> 31;
    }

    int workA = digestState[0];
    int workB = digestState[1];
    int workC = digestState[2];
    int workD = digestState[3];
    int workE = digestState[4];

    // First round use f function (workB & workC | ~workB & workD)
    // and round constant ROUND_CONSTANTS[0].
    for (int t = 0; t < 20; ++t) {
      int temp = (workA << 5 | workA >>> 27)
        + (workB & workC | ~workB & workD)
        + workE + schedule[t] + ROUND_CONSTANTS[0];
      workE = workD;
      workD = workC;
      workC = workB << 30 | workB >>> 2;
      workB = workA;
      workA = temp;
    }
    // Second round use f function (workB ^ workC ^ workD)
    // and round constant ROUND_CONSTANTS[1].
    for (int t = 20; t < 40; ++t) {
      int temp = (workA << 5 | workA >>> 27)
        + (workB ^ workC ^ workD)
        + workE + schedule[t] + ROUND_CONSTANTS[1];
      workE = workD;
      workD = workC;
      workC = workB << 30 | workB >>> 2;
      workB = workA;
      workA = temp;
    }
    // Third round use f function (workB & workC | workB & workD | workC & workD)
    // and round constant ROUND_CONSTANTS[2].
    for (int t = 40; t < 60; ++t) {
      int temp = (workA << 5 | workA >>> 27)
        + (workB & workC | workB & workD | workC & workD)
        + workE + schedule[t] + ROUND_CONSTANTS[2];
      workE = workD;
      workD = workC;
      workC = workB << 30 | workB >>> 2;
      workB = workA;
      workA = temp;
    }
    // Fourth round use f function (workB ^ workC ^ workD)
    // and round constant ROUND_CONSTANTS[3].
    for (int t = 60; t < 80; ++t) {
      int temp = (workA << 5 | workA >>> 27)
        + (workB ^ workC ^ workD)
        + workE + schedule[t] + ROUND_CONSTANTS[3];
      workE = workD;
      workD = workC;
      workC = workB << 30 | workB >>> 2;
      workB = workA;
      workA = temp;
    }

    digestState[0] += workA;
    digestState[1] += workB;
    digestState[2] += workC;
    digestState[3] += workD;
    digestState[4] += workE;

    bufferOffset = 0;
  }

  private void padBuffer() {
    // Add the 1-bit

    if (bufferOffset > 55) {
      //CANNOT FIT COMPLETE LENGTH, FILL BLOCK AND CREATE A NEW ONE
      buffer[bufferOffset++] = (byte)0x80;  // that's 10000000
      while (bufferOffset < 64) {
        buffer[bufferOffset++] = 0;
      }

      processBlock();

      while (bufferOffset < 56) {
        buffer[bufferOffset++] = 0;
      }
    } else {
      //CAN FIT COMPLETE LENGTH, CREATE ONLY THIS BLOCK
      buffer[bufferOffset++] = (byte)0x80;  // that's 10000000
      while (bufferOffset < 56) {
        buffer[bufferOffset++] = 0;
      }
    }

    // Append length of message as 64-bit value
    buffer[56] = (byte)(bitCountHigh >>> 24);
    buffer[57] = (byte)(bitCountHigh >>> 16);
    buffer[58] = (byte)(bitCountHigh >>> 8);
    buffer[59] = (byte)bitCountHigh;
    buffer[60] = (byte)(bitCountLow >>> 24);
    buffer[61] = (byte)(bitCountLow >>> 16);
    buffer[62] = (byte)(bitCountLow >>> 8);
    buffer[63] = (byte)bitCountLow;

    processBlock();
  }

}
