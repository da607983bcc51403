/*
 * TRADACOMS EDI format: it names the envelope segment tags and sets the delimiters, with '=' after
 * the tag, '+' between elements, ':' between components, '?' as release and an apostrophe ending
 * each segment.
 */
package DrariLio;

/**
 * TRADACOMS: STX/BAT/MHD envelopes; the tag is followed by '='.
 */
class StxFormat extends EdiFormat {
    public StxFormat() {
        envelopeTags = new String[] {"STX", "BAT", "MHD", "MTR", "EOB", "END"};
        clear();
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getTypeName() {
        return "TRADACOMS";
    }

    @Override
    public void initDelimiters(Delimiters dlm) {
        dlm.setFirstElementSeparator('=');
        dlm.setElementSeparator('+');
        dlm.setComponentSeparator(':');
        dlm.setReleaseChar('?');
        dlm.setSegmentTerminator('\'');
    }

    @Override
    public Segment readSegment(ParseContext ctx, String text) throws FtpException {
        return parseSegment(ctx, text, true);
    }
}
