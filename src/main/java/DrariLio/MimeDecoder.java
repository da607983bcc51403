/*
 * Turns an encoded MIME body into raw bytes in one static call. decode picks the scheme from the
 * trimmed, lower-cased encoding name, then either writes into the caller's buffer or returns
 * false. Stream schemes go through copy and quoted-printable goes through a byte loop. Any
 * decoding failure comes back as an FtpException.
 */
package DrariLio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Decodes a MIME body: base64, quoted-printable, gzip or deflate.
 */
final class MimeDecoder {

    private MimeDecoder() {
    }

    /** Writes the decoded data to out; false (and nothing written) when the encoding needs no decoding or is unknown. */
    static boolean decode(byte[] data, String encoding, ByteArrayOutputStream out) {
        // A null encoding becomes empty text, which matches no case, so decode returns false.
        String enc = encoding == null ? "" : encoding.trim().toLowerCase();
        try {
            switch (enc) {
            case "base64":
                out.write(Base64.getMimeDecoder().decode(data));
                return true;
            case "quoted-printable":
                decodeQuotedPrintable(data, out);
                return true;
            case "gzip":
            case "x-gzip":
                copy(new GZIPInputStream(new ByteArrayInputStream(data)), out);
                return true;
            case "deflate":
                copy(new InflaterInputStream(new ByteArrayInputStream(data)), out);
                return true;
            default:
                return false;
            }
        } catch (IOException | IllegalArgumentException e) {
            // Malformed base64 (IllegalArgumentException) and broken gzip or deflate data
            // (IOException) both end up here.
            throw new FtpException(e);
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
        // The try-with-resources closes the wrapping stream after all of it has been copied.
        try (in) {
            in.transferTo(out);
        }
    }

    private static void decodeQuotedPrintable(byte[] data, ByteArrayOutputStream out) {
        // A trailing '=' with fewer than two bytes after it matches no branch and is dropped.
        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            if (b != '=') {
                out.write(b);
            } else if (i + 2 < data.length && data[i + 1] == '\r' && data[i + 2] == '\n') {
                // A soft line break (=CRLF) writes nothing; the loop skips the line end.
                i += 2;
            } else if (i + 1 < data.length && data[i + 1] == '\n') {
                // An '=' followed by a bare LF also counts as a soft line break.
                i += 1;
            } else if (i + 2 < data.length) {
                // =XY becomes the byte with hex value XY, so =3D writes 61. A bad hex digit throws
                // NumberFormatException, which decode rethrows as FtpException.
                out.write(Integer.parseInt(new String(data, i + 1, 2, java.nio.charset.StandardCharsets.US_ASCII), 16));
                i += 2;
            }
        }
    }
}
