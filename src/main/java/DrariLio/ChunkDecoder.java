/*
 * Walks a byte stream header as a state machine: a three-byte lead, one flags byte, six more
 * bytes, then optional parts chosen by flag bits 0x04, 0x08, 0x10 and 0x02, tried in that order.
 * Each process call handles the bytes requested by the previous expect call and sets state for the
 * next, with expect(0) ending the sequence.
 */
package DrariLio;

/**
 * State machine over the header flag bits; each state requests the byte count for the next call.
 */
class ChunkDecoder extends BlockParser
{

  /**
   * Flags byte read in state 110; later states test its bits to choose which optional parts
   * follow.
   */
  int lastByte = 0;
  int state = 100;
  ByteArrayBuilder buffer = new ByteArrayBuilder();

  public ChunkDecoder()
  {
    expect(3);
    state = 100;
  }

  @Override
  public void process(byte[] data, int pos, int len)
  {
    switch (state)
    {
      case 100:
        state = 110;
        expect(1);
        break;
        
      case 110:
        lastByte = data[pos];
        state = 120;
        expect(6);
        break;
        
      case 120:
        if ((lastByte & 0x04) != 0)
        {
          state = 130;
          expect(2);
          return;
        }
        if ((lastByte & 0x08) != 0)
        {
          state = 140;
          expect(1);
          return;
        }
        if ((lastByte & 0x10) != 0)
        {
          state = 150;
          expect(1);
          return;
        }
        if ((lastByte & 0x02) != 0)
        {
          state = 160;
          expect(2);
          return;
        }

        expect(0);// end
        break;
        
      case 160:
        expect(0);// end
        break;
        
      case 130:
      {
        // Two-byte little-endian length: bytes 0x10, 0x01 give 16 + 256 = 272 bytes to request
        // next, while zero skips straight to the next flagged part.
        int len0 = (data[pos] & 0xFF) + ((data[pos + 1] & 0xFF) << 8);
        if (len0 > 0)
        {
          state = 131;
          expect(len0);
          return;
        }
        if ((lastByte & 0x08) != 0)
        {
          state = 140;
          expect(1);
          return;
        }
        if ((lastByte & 0x10) != 0)
        {
          state = 150;
          expect(1);
          return;
        }
        if ((lastByte & 0x02) != 0)
        {
          state = 160;
          expect(2);
          return;
        }

        expect(0);// end
        break;
      }
      case 131:
        expect(0);
        if ((lastByte & 0x08) != 0)
        {
          state = 140;
          expect(1);
          return;
        }
        if ((lastByte & 0x10) != 0)
        {
          state = 150;
          expect(1);
          return;
        }
        if ((lastByte & 0x02) != 0)
        {
          state = 160;
          expect(2);
          return;
        }

        expect(0);// end
        break;
        
      case 150:
        // Zero ends this part; a non-zero byte leaves state at 150 and makes no new request.
        if (data[pos] == 0)
        {
          if ((lastByte & 0x02) != 0)
          {
            state = 160;
            expect(2);
            return;
          }

          expect(0);// end
          break;
        }
        break;
        
      case 140:
        // Like state 150, but on zero it still checks for the 0x10 and 0x02 parts before ending.
        if (data[pos] == 0)
        {
          if ((lastByte & 0x10) != 0)
          {
            state = 150;
            expect(1);
            return;
          }
          if ((lastByte & 0x02) != 0)
          {
            state = 160;
            expect(2);
            return;
          }

          expect(0);// end
        }
    }
  }
}
