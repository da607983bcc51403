package DrariLio;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * <p>
 * This class is used to build a MDN message.
 * </p>
 *
 */
public class MdnMessage extends BaseMessage {
    private String mdnText = "";
    private String text = "";
    private String receivedMic = "";
    private String originalMessageId = "";
    private String content = "";
    private byte[] bytes = Defaults.EMPTY_BYTES;
    private String contentId = "";
    private boolean signed = false;
    private String signatureProtocol = "";
    private Vector parts = new Vector();
    private int partIndex = 0;

    /**
     * Constructs a MDN message.
     */
    public MdnMessage() {
    }

    /**
     * Constructs a MDN message. This form will decode the content if it
     * has been encoded.
     *
     * @param content The complete MDN MIME header.
     * @param bytes the bytes that make of the MDN MIME.
     */
    public MdnMessage(String content, byte[] bytes) {
        this(content, bytes, true);
    }

    /**
     * Constructs a MDN message.
     *
     * @param content The complete MDN MIME header.
     * @param bytes the bytes that make of the MDN MIME.
     * @param decode True to decode the body, otherwise false.
     */
    MdnMessage(String content, byte[] bytes, boolean decode) {
        if (decode && !StringUtils.isEmpty(content)) {
            Vector headers = new Vector();
            MimeHeaderParser.parse(headers, content);
            MimeHeader encodingHdr = MimeHeaderParser.find(headers, "Content-Encoding");
            if (encodingHdr != null) {
                ByteArrayOutputStream decoded = new ByteArrayOutputStream();
                if (MimeDecoder.decode(bytes, encodingHdr.getValue(), decoded)) {
                    bytes = decoded.toByteArray();
                    headers.removeElement(encodingHdr);
                    MimeHeader contentLengthHdr = MimeHeaderParser.find(headers, "Content-Length");
                    if (contentLengthHdr != null) {
                        contentLengthHdr.setValue("" + bytes.length);
                    }
                    content = MimeHeaderParser.format(headers);
                }
            }
        }
        this.content = content;
        this.bytes = bytes;
        MimeMultipart mips = new MimeMultipart(null, new Object());
        mips.setHeaderText(this.content);
        mips.setBody(this.bytes);
        mips.parse();
        this.content = mips.getHeaderText();
        this.parts.clear();
        this.parts.addAll(mips.getHeaderFields());
        signed = this.content.toLowerCase().indexOf("multipart/signed") != -1;
        if (signed) {
            signatureProtocol = "";
            Vector hdrs = new Vector();
            MimeHeaderParser.parse(hdrs, this.content);
            String cthdrs = HeaderUtils.getValue(hdrs, "Content-Type");
            Vector params = HeaderParameter.parse(cthdrs.substring(cthdrs.indexOf(";") + 1));
            for (int i = 0; i < params.size(); i++) {
                HeaderParameter param = (HeaderParameter)params.elementAt(i);
                if (param.isNamed("protocol")) {
                    signatureProtocol = param.getValue();
                }
            }

            mips.decodePart(0);
            MimePart mp = mips.getPart(0);
            mips.setHeaderText(mp.getHeaderText());
            mips.setBody(mp.getBody());

            mips.parse();
        }
        for (int i = 0; i < mips.getParts().size(); i++) {
            mips.decodePart(i);
        }

        for (int i = 0; i < mips.getParts().size(); i++) {
            if (mips.getPart(i).getContentType().toLowerCase().startsWith("text/")) {
                this.text = StringUtils.decodeUtf8(mips.getPart(i).getBody());
                break;
            }
        }

        for (int i = 0; i < mips.getParts().size(); i++) {
            if (mips.getPart(i).getContentType().toLowerCase().equals("message/disposition-notification")) {
                this.mdnText = StringUtils.decodeUtf8(mips.getPart(i).getBody());
                break;
            }
        }

        Vector headers = new Vector();
        MimeHeaderParser.parse(headers, this.mdnText);

        this.receivedMic = HeaderUtils.getValue(headers, "Received-Content-MIC");

        String origMessageId = HeaderUtils.getValue(headers, "Original-Message-ID");
        int start = 0;
        int end = origMessageId.length();
        if (origMessageId.startsWith("<")) {
            start++;
        }
        if (origMessageId.endsWith(">") && end > start) {
            end--;
        }
        this.originalMessageId = origMessageId.substring(start, end);

    }

    /**
     * Constructs a MDN message.
     *
     * @param content The complete MDN MIME header.
     * @param bytes the bytes that make of the MDN MIME.
     * @param mdnText The MDN text inside the message.
     * @param text The text inside the message.
     * @param receivedMic The MIC in the MDN text.
     */
    public MdnMessage(String content, byte[] bytes, String mdnText,
        String text, String receivedMic) {
        this.content = content;
        this.bytes = bytes;
        this.mdnText = mdnText;
        this.text = text;
        this.receivedMic = receivedMic;
        parseParts();
    }

    /**
     * Returns the MIME header.
     *
     * @return The MIME header.
     */
    public String getContent() {
        return content;
    }

    /**
     * Sets the MIME header.
     *
     * @param content The MIME header.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the MIME body byte.
     *
     * @return The MIME body byte.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Sets the MIME body bytes.
     *
     * @param bytes The MIME body bytes.
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Returns the MDN text inside the message.
     *
     * @return The MDN text inside the message.
     */
    public String getMdnText() {
        return mdnText;
    }

    /**
     * Returns the text inside the message.
     *
     * @return The text inside the message.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the original messageId.
     *
     * @return The original messageId.
     */
    public String getOriginalMessageId() {
        return originalMessageId;
    }

    /**
     * Returns the received MIC in the MDN text.
     *
     * @return The received MIC in the MDN text.
     */
    public String getReceivedMic() {
        return receivedMic;
    }

    /**
     * Returns if the message is signed.
     *
     * @return True if signed, otherwise false.
     */
    public boolean isSigned() {
        return signed;
    }

    /**
     * The protocol used to sign the message.
     *
     * @return The protocol used to sign the message.
     */
    public String getSignatureProtocol() {
        return signatureProtocol;
    }

    /**
     * Sets the content id.
     *
     * @param contentId The content id.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Returns the content id.
     *
     * @return The content id.
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * Returns the number of mime parts.
     *
     * @return The number of mime parts.
     */
    public int getPartCount() {
        return parts.size();
    }

    /**
     * Returns the current part index.
     *
     * @return the current part index.
     */
    public int getPartIndex() {
        return partIndex;
    }

    /**
     * Sets the part index.
     *
     * @param partIndex The part index.
     */
    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    /**
     * Returns the part content-type.
     *
     * @return The part content-type.
     */
    public String getPartContentType() {
        if (partIndex >= 0 && partIndex < parts.size()) {
            return ((MimeHeader)parts.get(partIndex)).getName();
        }
        return "";
    }

    /**
     * Returns the part content.
     *
     * @return The part content.
     */
    public String getPartContent() {
        if (partIndex >= 0 && partIndex < parts.size()) {
            return ((MimeHeader)parts.get(partIndex)).getValue();
        }
        return "";
    }

    private void parseParts() {
        parts.clear();
        if (StringUtils.isEmpty(content)) {
            return;
        }
        MimeHeaderParser.parse(parts, content);
    }
}
