/*
 * Sets up the generic EDI envelope parser for HL7 batches. It supplies the six envelope tags in
 * order, type code 5 and the name "HL7", and fixed delimiters instead of ones read from the data.
 */
package DrariLio;

/**
 * HL7 batch files: FHS/BHS envelopes around MSH messages, which have no trailer.
 */
class FhsFormat extends EdiFormat {
    public FhsFormat() {
        envelopeTags = new String[] {"FHS", "BHS", "MSH", "", "BTS", "FTS"};
        clear();
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public String getTypeName() {
        return "HL7";
    }

    @Override
    public void initDelimiters(Delimiters dlm) {
        dlm.setElementSeparator('|');
        dlm.setComponentSeparator('^');
        dlm.setRepetitionSeparator('~');
        dlm.setReleaseChar('\\');
        // HL7 ends each segment with a bare carriage return, not a line feed.
        dlm.setSegmentTerminator('\r');
    }

    @Override
    public Segment readSegment(ParseContext ctx, String text) throws FtpException {
        return parseSegment(ctx, text, true);
    }
}
