/*
 * An EdiFormat for bare delimited segments, with format type 4 and no envelope, since all six
 * envelope tags are empty. It uses '*' between elements, ':' between components and '~' after each
 * segment, and it reads segments through parseSegment with its flag set to true.
 */
package DrariLio;

/**
 * Delimited segments with no envelope: X12-style delimiters, no interchange, group or transaction.
 */
class AlternateFormat extends EdiFormat {
    public AlternateFormat() {
        envelopeTags = new String[] {"", "", "", "", "", ""};
        clear();
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean hasEnvelope() {
        return false;
    }

    @Override
    public void initDelimiters(Delimiters dlm) {
        dlm.setElementSeparator('*');
        dlm.setComponentSeparator(':');
        dlm.setSegmentTerminator('~');
    }

    @Override
    public Segment readSegment(ParseContext ctx, String text) throws FtpException {
        return parseSegment(ctx, text, true);
    }
}
