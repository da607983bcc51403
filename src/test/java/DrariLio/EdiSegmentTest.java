/*
 * Tests EDI segments against the first sample schema, an X12 850 purchase order. It covers how the
 * schema describes segments and elements, and how segments are built, rendered, validated, cloned
 * and have their repeats changed. Segments are parsed with an X12Format that knows only this
 * schema. Validation errors are gathered in an ErrorLog and flattened to code/element pairs for
 * comparison.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EdiSegmentTest {
    private static final SchemaTable PO = EdiTranslator.sampleSchema()[0];

    private static Segment segment(String text) {
        X12Format format = new X12Format(false);
        format.setSchemas(new SchemaTable[] {PO});
        // The ST header is read first, so the segment that follows is read inside an 850 set whose
        // schema is PO.
        format.readSegment(new ParseContext(), "ST*850*0001");
        return format.readSegment(new ParseContext(), text);
    }

    /**
     * Each entry becomes code/elementError, joined by spaces in log order.
     */
    private static String codes(ErrorLog log) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < log.size(); i++) {
            sb.append(log.get(i).code()).append('/').append(log.get(i).elementError()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void sampleSchemaLoaded() {
        assertEquals("X12_850_005010", PO.getId());
        SegmentNode beg = PO.findSegment("BEG");
        assertEquals(5, beg.getElementCount());
        assertFalse(beg.getElement(0).isOptional());
        assertTrue(beg.getElement(3).isOptional());
        // The code list of BEG01 maps "00" to its description.
        assertEquals("Original", ((DataElement) beg.getElement(0)).lookupValue("00"));
        assertEquals("N1Loop1", PO.findSegment("N3").getParent().getId());
        assertTrue(PO.findSegment("REF").getElement(3).isComposite());
    }

    @Test
    void segmentBuiltEditedAndRendered() {
        Segment seg = new Segment();
        seg.setSegmentName("REF");
        seg.setFieldValue(0, "VR");
        // Components are set out of order, component 1 before component 0.
        seg.setComponentValue(3, 1, "038");
        seg.setComponentValue(3, 0, "DP");
        Delimiters d = new X12Format(false).getDelimiterSet();
        StringBuilder sb = new StringBuilder();
        seg.appendTo(d, 0, false, sb);
        // The empty fields 1 and 2 still get their separators, and component 1 follows component 0
        // after the colon.
        assertEquals("REF*VR***DP:038~", sb.toString());
        // Field 3 now holds components, and setting a plain value there is expected to throw.
        assertThrows(FtpException.class, () -> seg.setFieldValue(3, "X"));
    }

    @Test
    void failingValidationGivesItsCodes() {
        Segment beg = segment("BEG*0*SA*PO-1**20241301");
        beg.setActive(true);
        ErrorLog log = new ErrorLog();
        beg.validateFields(log, true);
        // BEG01 too short and not in its code list, BEG05 not a date
        assertEquals("11/4 12/7 12/8", codes(log));
        assertEquals("BEG", log.get(0).segmentName());
        // Element positions count from 1, so BEG01 is at position 1.
        assertEquals(1, log.get(0).elementPosition());

        log = new ErrorLog();
        segment("N1*ST*ACME*92").validate(log);
        assertEquals("10/2", codes(log));

        log = new ErrorLog();
        segment("REF*VR*1**DP").validate(log);
        assertEquals("13/1", codes(log));
    }

    @Test
    void anotherSchemaLeavesTheCodeListsAlone() throws Exception {
        // A second schema in the loader's text format, whose element 98 allows only RE and SF.
        String invoice = ".INI\nX12,004010\n.SETS\n810=[N1,M]\n.SEGS\nN1=[98,M]\n.ELMS\n98=ID,2,3\n.CODES\n98=RE;SF\n";
        new EdiSchemaLoader().load(new java.io.ByteArrayInputStream(invoice.getBytes()));
        // ST and 92 are still valid for N1, so loading the invoice schema has not replaced the
        // code lists that the 850 schema uses.
        Segment n1 = segment("N1*ST*ACME*92*0042");
        n1.setActive(true);
        ErrorLog log = new ErrorLog();
        n1.validateFields(log, true);
        assertEquals("", codes(log));
    }

    @Test
    void settingsCloneHasItsOwnSeparators() throws Exception {
        EdiSettings settings = new EdiSettings();
        settings.setElementSeparator("*");
        // Changing the clone's separator must leave the original's unchanged.
        EdiSettings copy = (EdiSettings) settings.clone();
        copy.setElementSeparator("|");
        assertEquals("*", settings.getElementSeparator());
        assertEquals("|", copy.getElementSeparator());
    }

    @Test
    void repeatsRemovedAndFieldsCloned() {
        RepeatingField ref02 = segment("REF*DP*A^B^C").getField(1);
        // Removing one of the three repeats leaves two, with A current.
        ref02.removeRepeat();
        assertEquals("A", ref02.getValue());
        ref02.setRepeatIndex(1);
        RepeatingField copy = (RepeatingField) ref02.clone();
        // The clone carries the two remaining repeats, and at index 0 it reads A.
        assertEquals(2, copy.getRepeatCount());
        copy.setRepeatIndex(0);
        assertEquals("A", copy.getValue());

        RepeatingField ref04 = segment("REF*VR*1**DP:038").getField(3);
        ((RepeatingField) ref04.clone()).setValueAt(0, "IA");
        assertEquals("DP", ref04.getValueAt(0));
    }

    @Test
    void compositeWithoutComponentsHasEmptyValue() {
        RepeatingField ref04 = segment("REF*VR*1**DP:038").getField(3);
        // A new repeat of a composite has no components, so its value is empty.
        ref04.addRepeat();
        assertEquals("", ref04.getCurrentValue());
    }
}
