package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the EDI formats. A delimited format (X12, EDIFACT, ...) reads segment text into
 * segments; the XML and JSON formats take segments and turn them into their own text. The
 * write hooks are called with the segments in document order: writeInterchangeHeader,
 * writeGroupHeader, writeTransactionHeader, writeBodySegment, then the three trailer hooks,
 * which fill in counts and control numbers.
 */
class EdiFormat {
    /** Interchange, group and transaction headers, then transaction, group and interchange trailers. */
    protected String[] envelopeTags;
    /** For the interchange, group and transaction header: the field holding the control number its trailer repeats, or -1. */
    protected int[] controlFields = {-1, -1, -1};
    /** Whether a delimited format splits repeats at the repetition separator. */
    protected boolean splitRepeats = true;

    private Delimiters delimiters = new Delimiters();
    private boolean enabled;
    private SchemaTable[] schemas = new SchemaTable[0];
    private SchemaTable schema;

    public void clear() {
        delimiters = new Delimiters();
        initDelimiters(delimiters);
        schema = null;
    }

    public void resetState() {
        schema = null;
    }

    public void setEnabled(boolean how) {
        enabled = how;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** 0 X12, 1 EDIFACT, 2 XML, 3 TRADACOMS, 4 no envelope, 5 HL7 batch, 6 JSON, 7 DEX. */
    public int getType() {
        return -1;
    }

    /** Sets the format's standard delimiters. */
    public void initDelimiters(Delimiters dlm) {
    }

    public String formatHeader(Segment head) {
        return "";
    }

    public String formatTrailer(Segment tail) {
        return "";
    }

    public String formatLoop(Segment loop) {
        return "";
    }

    public String formatComposite(Segment comp) {
        return "";
    }

    public String formatEnvelope(Segment env) {
        return "";
    }

    public String getTypeName() {
        return "";
    }

    /** Tells the format the name of the source (file, stream) it reads; the base keeps none. */
    protected void setSource(String src) {
    }

    /** Sets the message schemas segments are bound to; the transaction header chooses one by name. */
    public void setSchemas(SchemaTable[] tables) {
        schemas = tables == null ? new SchemaTable[0] : tables;
    }

    /** Makes the schema of the given message the one findElement searches, or none. */
    protected void selectSchema(String messageName) {
        schema = null;
        for (SchemaTable t : schemas) {
            if (t.getName().equals(messageName)) {
                schema = t;
            }
        }
    }

    /** The schema of a segment of the current message, or null. */
    public SegmentNode findElement(String name) {
        return schema == null ? null : schema.findSegment(name);
    }

    public SchemaTable getSchema() {
        return schema;
    }

    public boolean isValid() {
        return true;
    }

    public EdiFormat getDelegate() {
        return null;
    }

    public void writeSegment(Segment seg) {
    }

    /** Reads one segment from its text (without the terminator); null when the format reads none. */
    public Segment readSegment(ParseContext ctx, String text) throws FtpException {
        return null;
    }

    public String getEmptyName() {
        return "";
    }

    public void writeInterchangeHeader(Segment head) {
    }

    public void writeGroupHeader(Segment head) {
    }

    public void writeTransactionHeader(SchemaTable table, String name, Segment head) {
    }

    public void writeBodySegment(Segment seg) {
    }

    /** Fills the interchange trailer: the count of groups (or transactions) and the header's control number. */
    public void writeInterchangeTrailer(Segment header, Segment trailer, int count) {
        fillTrailer(header, trailer, count, controlFields[0]);
    }

    /** Fills the group trailer: the count of transactions and the header's control number. */
    public void writeGroupTrailer(Segment header, Segment trailer, int count) {
        fillTrailer(header, trailer, count, controlFields[1]);
    }

    /** Fills the transaction trailer: the count of segments and the header's control number. */
    public void writeTransactionTrailer(SchemaTable table, Segment header, Segment trailer, int count) {
        fillTrailer(header, trailer, count, controlFields[2]);
    }

    private void fillTrailer(Segment header, Segment trailer, int count, int controlField) {
        if (envelopeTags == null) {
            return;
        }
        trailer.setFieldNumber(0, count);
        if (controlField >= 0 && header != null && header.getFieldCount() > controlField) {
            trailer.setFieldValue(1, header.getFieldValue(controlField));
        }
    }

    public boolean isInterchangeStart(String name) {
        return isTag(name, 0) || (getDelegate() != null && getDelegate().isInterchangeStart(name));
    }

    public boolean isGroupStart(String name) {
        return isTag(name, 1) || (getDelegate() != null && getDelegate().isGroupStart(name));
    }

    public boolean isTransactionStart(String name) {
        return isTag(name, 2) || (getDelegate() != null && getDelegate().isTransactionStart(name));
    }

    public boolean isTransactionEnd(String name) {
        return isTag(name, 3) || (getDelegate() != null && getDelegate().isTransactionEnd(name));
    }

    public boolean isGroupEnd(String name) {
        return isTag(name, 4) || (getDelegate() != null && getDelegate().isGroupEnd(name));
    }

    public boolean isInterchangeEnd(String name) {
        return isTag(name, 5) || (getDelegate() != null && getDelegate().isInterchangeEnd(name));
    }

    private boolean isTag(String name, int index) {
        return envelopeTags != null && name != null && name.length() > 0 && name.equals(envelopeTags[index]);
    }

    public String getInterchangeHeaderName() {
        return envelopeTags[0];
    }

    public String getGroupHeaderName() {
        return envelopeTags[1];
    }

    public String getTransactionHeaderName() {
        return envelopeTags[2];
    }

    public String getTransactionTrailerName() {
        return envelopeTags[3];
    }

    public String getGroupTrailerName() {
        return envelopeTags[4];
    }

    public String getInterchangeTrailerName() {
        return envelopeTags[5];
    }

    public String[] getEnvelopeTags() {
        return envelopeTags;
    }

    public String getNamespace() {
        return "";
    }

    public boolean hasEnvelope() {
        return true;
    }

    public Delimiters getDelimiterSet() {
        return delimiters;
    }

    public void applyDelimiters(Delimiters dlm) {
        delimiters.copyFrom(dlm);
    }

    // Whether the segments passed to each write hook are checked for their data types when validated.

    public boolean isInterchangeActive() {
        return enabled;
    }

    public boolean isFunctionalGroupActive() {
        return enabled;
    }

    public boolean isTransactionHeaderActive() {
        return enabled;
    }

    public boolean isInterchangeTrailerActive() {
        return enabled;
    }

    public boolean isGroupTrailerActive() {
        return enabled;
    }

    public boolean isTransactionTrailerActive() {
        return enabled;
    }

    /**
     * Reads the text of a delimited segment: the tag, then elements, repeats and components, with
     * release characters taken out. The segment is bound to its schema when the current message
     * has one. With split false every element is kept whole (for headers that carry the delimiters).
     */
    protected Segment parseSegment(ParseContext ctx, String text, boolean split) {
        Delimiters d = delimiters;
        char release = d.getReleaseChar();
        char first = d.getFirstElementSeparator() != 0 ? d.getFirstElementSeparator() : d.getElementSeparator();
        int tagEnd = text.indexOf(first);
        String name = tagEnd < 0 ? text : text.substring(0, tagEnd);
        List<String> elements = tagEnd < 0 ? new ArrayList<>() : splitReleased(text.substring(tagEnd + 1),
                d.getElementSeparator(), release);

        if (isTransactionStart(name) && !elements.isEmpty()) {
            String message = elements.get(getType() == 1 && elements.size() > 1 ? 1 : 0);
            selectSchema(unrelease(splitReleased(message, d.getComponentSeparator(), release).get(0), release));
        }
        SegmentNode node = findElement(name);
        Segment seg = new Segment(ctx.offset, ctx.offset + text.length());
        seg.setPosition(++ctx.position);
        if (node != null) {
            seg.setSchema(node);
        } else {
            seg.setSegmentName(name);
        }

        int start = ctx.offset + name.length() + 1;
        for (int i = 0; i < elements.size(); i++) {
            String raw = elements.get(i);
            RepeatingField field = new RepeatingField(start, start + raw.length());
            ElementNode element = node == null ? null : node.getElement(i);
            field.setSchema(element);
            List<String> repeats = split && splitRepeats && d.getRepetitionSeparator() != 0
                    ? splitReleased(raw, d.getRepetitionSeparator(), release) : List.of(raw);
            boolean composite = element != null ? element.isComposite()
                    : split && d.getComponentSeparator() != 0 && splitReleased(raw, d.getComponentSeparator(), release).size() > 1;
            for (int r = 0; r < repeats.size(); r++) {
                if (r > 0) {
                    field.addRepeat();
                }
                List<String> parts = split && d.getComponentSeparator() != 0
                        ? splitReleased(repeats.get(r), d.getComponentSeparator(), release) : List.of(repeats.get(r));
                if (composite) {
                    for (String part : parts) {
                        Component c = new Component();
                        c.setValue(unrelease(part, release));
                        field.addComponent(c);
                    }
                } else {
                    field.setValue(unrelease(repeats.get(r), release));
                }
            }
            field.setRepeatIndex(0);
            seg.addField(field);
            start += raw.length() + 1;
        }
        ctx.offset += text.length() + 1;
        return seg;
    }

    /** Splits the text at each separator that no release character escapes; the pieces keep their release characters. */
    static List<String> splitReleased(String text, char separator, char release) {
        List<String> parts = new ArrayList<>();
        int from = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (release != 0 && c == release) {
                i++;
            } else if (c == separator) {
                parts.add(text.substring(from, i));
                from = i + 1;
            }
        }
        parts.add(text.substring(from));
        return parts;
    }

    static String unrelease(String text, char release) {
        if (release == 0 || text.indexOf(release) < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == release && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
