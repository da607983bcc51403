package DrariLio;

/**
 * ANSI X12: ISA/GS/ST envelopes; reads segment text, taking the delimiters from the ISA.
 */
class X12Format extends EdiFormat {
    /** The ISA: sixteen required elements of fixed length. */
    private static final SegmentNode ISA = interchangeHeader(2, 10, 2, 10, 2, 15, 2, 15, 6, 4, 1, 5, 9, 1, 1, 1);

    private boolean validate;
    private boolean checkEnvelope = true;
    private boolean allowDefault = true;
    private boolean sawHeader;
    private int segmentCount;

    public X12Format(boolean validate) {
        this.validate = validate;
        envelopeTags = new String[] {"ISA", "GS", "ST", "SE", "GE", "IEA"};
        controlFields = new int[] {12, 5, 1};
        clear();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getTypeName() {
        return "X12";
    }

    @Override
    public void initDelimiters(Delimiters dlm) {
        dlm.setElementSeparator('*');
        dlm.setComponentSeparator(':');
        dlm.setRepetitionSeparator('^');
        dlm.setSegmentTerminator('~');
    }

    private static SegmentNode interchangeHeader(int... lengths) {
        SegmentNode node = new SegmentNode();
        node.setName("ISA");
        node.setRequired(1);
        for (int i = 0; i < lengths.length; i++) {
            DataElement e = new DataElement();
            e.setName(SchemaUtils.elementKey("ISA", i + 1));
            e.setDataType(1);
            e.setMinLength(lengths[i]);
            e.setMaxLength(lengths[i]);
            e.setRequired(1);
            node.addElement(e);
        }
        return node;
    }

    /** The ISA's fixed layout, or the segment of the current message. */
    @Override
    public SegmentNode findElement(String name) {
        return "ISA".equals(name) ? ISA : super.findElement(name);
    }

    /** Validate each segment read against its schema; the first error becomes the segment's pending error. */
    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    /** Check that each SE counts the segments of its transaction. */
    public void setCheckEnvelope(boolean check) {
        checkEnvelope = check;
    }

    /** Read segments with the standard delimiters when no ISA came first; otherwise that is an error. */
    public void setAllowDefault(boolean allow) {
        allowDefault = allow;
    }

    /** Split elements at the repetition separator (otherwise it is kept as data). */
    public void setRepeatable(boolean repeatable) {
        splitRepeats = repeatable;
    }

    @Override
    public Segment readSegment(ParseContext ctx, String text) throws FtpException {
        boolean header = text.startsWith("ISA") && text.length() > 4;
        if (header) {
            // ISA: the element separator follows the tag, the component separator is ISA16,
            // and ISA11 is the repetition separator unless it is a letter (the old "U")
            Delimiters d = getDelimiterSet();
            d.setElementSeparator(text.charAt(3));
            d.setComponentSeparator(text.charAt(text.length() - 1));
            String[] fields = text.split(java.util.regex.Pattern.quote(String.valueOf(text.charAt(3))), -1);
            if (fields.length > 11 && fields[11].length() == 1 && !Character.isLetterOrDigit(fields[11].charAt(0))) {
                d.setRepetitionSeparator(fields[11].charAt(0));
            }
            sawHeader = true;
        }
        Segment seg = parseSegment(ctx, text, !header);
        String name = seg.getSegmentName();
        if (!sawHeader && !allowDefault && seg.getPendingError() == null) {
            seg.setPendingError(new FtpException(1014, "Segment " + name + " comes before the ISA."));
        }
        segmentCount = isTransactionStart(name) ? 1 : segmentCount + 1;
        if (checkEnvelope && isTransactionEnd(name) && seg.getFieldCount() > 0
                && SchemaUtils.toInt(seg.getFieldValue(0)) != segmentCount) {
            seg.setPendingError(new FtpException(1015, "SE counts " + seg.getFieldValue(0) + " segments, the transaction has "
                    + segmentCount + "."));
        }
        if (validate && seg.getSchema() != null) {
            ErrorLog log = new ErrorLog();
            seg.validate(log);
            seg.validateFields(log, true);
            if (log.size() > 0) {
                seg.setPendingError(new FtpException(log.get(0).code(), log.get(0).message()));
            }
        }
        return seg;
    }
}
