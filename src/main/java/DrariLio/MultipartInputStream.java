/*
 * Presents a multipart message as a byte stream driven by a state counter. State 0 emits "--" plus
 * the boundary; states 1 and 2 emit CRLF while a part remains, or "--" to close. State 3 copies
 * the part's bytes, states 4 and 5 emit CRLF and advance to the next part, and states 6 and 7 add
 * the final CRLF.
 */
package DrariLio;

import java.io.IOException;
import java.io.InputStream;

class MultipartInputStream extends InputStream {

	private MimePart currentPart = null;
	private int partIndex = -1;
	private int state = 0;
	private MimeMultipart request = null;
	private String boundary = null;
	private int boundaryOffset = 0;

	public MultipartInputStream(MimeMultipart req) {
		request = req;
		currentPart = request.getFirstPart();
		partIndex = 0;
		boundaryOffset = 0;
		boundary = "--" + request.getBoundary();
	}

	// Emits the boundary, each part and the closing delimiter one byte at a time.
	@Override
	public int read() throws IOException {
		int iret = -1;

		switch (state) {
		case 0:
			if (boundaryOffset >= 0 && boundaryOffset < boundary.length()) {
				iret = boundary.charAt(boundaryOffset);
				boundaryOffset++;
			} else {
				boundaryOffset = 0;
				state++;

				// The recursive call returns the first byte of the next state, so a state change
				// never yields a placeholder value.
				iret = this.read();
			}
			break;

		case 1:
			if (currentPart != null) {
				iret = 13;
			} else {
				iret = 45;
			}
			state++;
			break;

		case 2:
			if (currentPart != null) {
				iret = 10;
				state++;
			} else {
				iret = 45;
				state = 6;
			}
			break;

		case 3:
			iret = currentPart.readByte();

			if (iret < 0) {
				state = 4;
				// When the part is exhausted, the same call returns the CR from state 4 instead of
				// -1, so the stream does not end early.
				iret = this.read();
			}
			break;

		case 4:
			iret = 13;
			state++;

			break;

		case 5:
			iret = 10;
			state = 0;
			partIndex++;

			if (partIndex >= 0 && partIndex < request.getParts().size()) {
				currentPart = request.getParts().get(partIndex);
			} else {
				currentPart = null;
			}
			break;
		case 6:
			iret = 13;
			state++;
			break;
		case 7:
			iret = 10;
			state = 8;
			break;
		// From state 8 on, read returns -1 on every call.
		default:
			break;
		}
		return iret;
	}

}
