package DrariLio;

/**
 * UN/EDIFACT: UNB/UNG/UNH envelopes, delimiters from the UNA service string.
 */
class EdifactFormat extends EdiFormat {
    private String version = "";

    public EdifactFormat() {
        envelopeTags = new String[] {"UNB", "UNG", "UNH", "UNT", "UNE", "UNZ"};
        controlFields = new int[] {4, 4, 0};
        clear();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getTypeName() {
        return "EDIFACT";
    }

    @Override
    public void initDelimiters(Delimiters dlm) {
        dlm.setComponentSeparator(':');
        dlm.setElementSeparator('+');
        dlm.setDecimalMark('.');
        dlm.setReleaseChar('?');
        dlm.setRepetitionSeparator("4".equals(version) ? '*' : '\0');
        dlm.setSegmentTerminator('\'');
    }

    /**
     * Sets the delimiters from the six characters of a UNA service string (component, element,
     * decimal mark, release, repetition, terminator); a shorter value is a syntax version.
     */
    public void setDelimiters(String delims) {
        if (delims.length() >= 5) {
            parseUna("UNA" + delims, getDelimiterSet(), true);
        } else {
            setVersion(delims);
        }
    }

    /** The delimiters in UNA order; a blank stands for a release or repetition character that is not used. */
    public String getDelimiters() {
        Delimiters d = getDelimiterSet();
        return "" + d.getComponentSeparator() + d.getElementSeparator() + d.getDecimalMark()
                + (d.getReleaseChar() == 0 ? ' ' : d.getReleaseChar())
                + (d.getRepetitionSeparator() == 0 ? ' ' : d.getRepetitionSeparator()) + d.getSegmentTerminator();
    }

    public void setSegmentSeparator(String separator) {
        getDelimiterSet().setSegmentTerminator(separator.length() > 0 ? separator.charAt(0) : '\0');
    }

    /** The syntax version; version 4 brings the repetition separator '*'. */
    public void setVersion(String version) {
        this.version = version == null ? "" : version;
        if ("4".equals(this.version) && getDelimiterSet().getRepetitionSeparator() == 0) {
            getDelimiterSet().setRepetitionSeparator('*');
        }
    }

    public String getVersion() {
        return version;
    }

    @Override
    public Segment readSegment(ParseContext ctx, String text) throws FtpException {
        Segment seg = parseSegment(ctx, text, true);
        if (isInterchangeStart(seg.getSegmentName()) && seg.getFieldCount() > 0) {
            RepeatingField syntax = seg.getField(0);
            if (syntax.countElements() > 1) {
                setVersion(syntax.getElement(1).getValue());
            }
        }
        return seg;
    }

    /**
     * Reads the delimiters of a UNA string ("UNA" and component, element, decimal mark, release,
     * repetition and, when present, terminator) into dlm. With blankIsNone a blank release or
     * repetition character means the interchange uses none.
     */
    static void parseUna(String una, Delimiters dlm, boolean blankIsNone) {
        dlm.setComponentSeparator(una.charAt(3));
        dlm.setElementSeparator(una.charAt(4));
        dlm.setDecimalMark(una.charAt(5));
        char release = una.length() > 6 ? una.charAt(6) : ' ';
        char repeat = una.length() > 7 ? una.charAt(7) : ' ';
        dlm.setReleaseChar(release == ' ' && blankIsNone ? '\0' : release);
        dlm.setRepetitionSeparator(repeat == ' ' && blankIsNone ? '\0' : repeat);
        if (una.length() > 8) {
            dlm.setSegmentTerminator(una.charAt(8));
        }
    }
}
