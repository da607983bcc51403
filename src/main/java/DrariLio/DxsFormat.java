/*
 * Describes the DEX format: a DXS/DXE interchange wrapping ST/SE transactions with no groups,
 * using '*', ':' and '~' as delimiters.
 */
package DrariLio;

/**
 * UCS/DEX: DXS/DXE envelopes around X12-style ST/SE transactions, without groups.
 */
class DxsFormat extends EdiFormat {
    public DxsFormat() {
        // The empty group tags never match in isTag, so no segment starts or ends a group.
        envelopeTags = new String[] {"DXS", "", "ST", "SE", "", "DXE"};
        // Only SE repeats its header's control number, taken from ST field 1.
        controlFields = new int[] {-1, -1, 1};
        // Without this call, the delimiters from initDelimiters would not be applied.
        clear();
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public String getTypeName() {
        return "DEX";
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
