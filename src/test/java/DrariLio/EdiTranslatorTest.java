/*
 * Converts X12 and EDIFACT interchanges to XML and to JSON and back through one EdiTranslator
 * built on the sample schema, and checks that the text returns unchanged. Inputs come from /edi/
 * resources read as ISO-8859-1, which maps every byte to one char, so the round-trip comparisons
 * are byte-exact. Other tests edit the intermediate XML or JSON, change delimiters, drop the
 * schema to reach the error listener, or write an interchange header directly.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class EdiTranslatorTest {
    private final EdiTranslator translator = new EdiTranslator(EdiTranslator.sampleSchema(), new EdiTranslator.ConsoleListener());

    static String resource(String name) throws IOException {
        try (InputStream in = EdiTranslatorTest.class.getResourceAsStream("/edi/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static void assertWellFormed(String xml) throws Exception {
        // A DOM parse that throws on XML that is not well-formed; the parsed document is
        // discarded.
        DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void purchaseOrderToXmlAndJsonAndBack() throws Exception {
        String x12 = resource("po850.x12");
        String xml = translator.toXml(x12);
        assertWellFormed(xml);
        assertTrue(xml.contains("<TX-850 type=\"TransactionSet\">"), xml);
        assertEquals(x12, translator.fromXml(xml));

        String json = translator.toJson(x12);
        // In JSON, an element carries both its value and the description from its code list.
        assertTrue(json.contains("\"BEG01\":{\"value\":\"00\",\"desc\":\"Original\"}"), json);
        assertEquals(x12, translator.fromJson(json));
    }

    @Test
    void trailerCountsAreRebuilt() throws Exception {
        String x12 = resource("po850.x12");
        String xml = translator.toXml(x12);
        // Removes the CUR segment from the XML; the pattern runs through the closing CUR01 tag,
        // then the CUR02 line and the closing CUR tag.
        String withoutCur = xml.replaceFirst("<CUR type=\"Segment\">[^/]*</CUR01>\n<CUR02>USD</CUR02>\n</CUR>\n", "");
        // Removes the CUR object from the JSON, up to its third closing brace, together with the
        // comma after it.
        String json = translator.toJson(x12).replaceFirst("\\{\"type\":\"Segment\",\"name\":\"CUR\"[^}]*}[^}]*}[^}]*},", "");
        // With one segment fewer, the SE count must be written as 14 rather than copied from the
        // input's 15.
        String expected = x12.replace("CUR*BY*USD~\n", "").replace("SE*15*0001~", "SE*14*0001~");
        assertEquals(expected, translator.fromXml(withoutCur));
        assertEquals(expected, translator.fromJson(json));
    }

    @Test
    void edifactToXmlAndJsonAndBack() throws Exception {
        String edifact = resource("orders.edi");
        String xml = translator.toXml(edifact);
        assertWellFormed(xml);
        assertTrue(xml.contains("<BGM02>PO+12345</BGM02>"), xml);
        assertEquals(edifact, translator.fromXml(xml));
        assertEquals(edifact, translator.fromJson(translator.toJson(edifact)));
    }

    @Test
    void everyRepeatOfAnElementWithoutSchemaSurvives() throws Exception {
        // A segment the schema does not know, with component and repeat separators inside its
        // data.
        String x12 = resource("po850.x12").replace("PER*BD*JANE DOE*TE*5555550100", "MSG*NOTE:1^SECOND NOTE^THIRD:3");
        // '*' becomes the repetition character in the UNA service string and the syntax version
        // becomes 4, so the FTX segment can carry repeats.
        String edifact = resource("orders.edi").replace("? '", "?*'").replace("UNOA:3", "UNOA:4")
                .replace("QTY+21:10", "FTX+AAI+++LINE ONE:X*LINE TWO*LINE THREE");
        for (String edi : new String[] {x12, edifact}) {
            assertEquals(edi, translator.fromXml(translator.toXml(edi)));
            assertEquals(edi, translator.fromJson(translator.toJson(edi)));
        }
    }

    @Test
    void controlCharacterDelimitersSurviveXml() throws Exception {
        // The element separator becomes the control character 0x1D and segments end with a bare
        // newline; XML 1.0 cannot carry 0x1D even as a character reference, so the output must
        // both parse and give the character back.
        String x12 = resource("po850.x12").replace('*', '\u001d').replace("~\n", "\n");
        String xml = translator.toXml(x12);
        assertWellFormed(xml);
        assertEquals(x12, translator.fromXml(xml));
    }

    @Test
    void wrongSegmentCountReachesTheListener() throws Exception {
        List<String> errors = new ArrayList<>();
        // With no schema, the only error the listener should receive is code 1015 for the SE
        // segment whose count was raised to 16.
        EdiTranslator t = new EdiTranslator(null, new EdiTranslator.ConsoleListener() {
            @Override
            public void onError(JobError e, String segment) {
                errors.add(e.getCode() + " " + segment);
            }
        });
        t.toXml(resource("po850.x12").replace("SE*15", "SE*16"));
        assertEquals(List.of("1015 SE"), errors);
    }

    @Test
    void interchangeWrittenBeforeAFormatIsChosen() {
        // An empty ISA segment, written before any format is chosen, still takes its delimiters
        // from applyDelimiters.
        Segment isa = new Segment();
        X12XmlConverter xml = new X12XmlConverter();
        xml.applyDelimiters(new X12Format(false).getDelimiterSet());
        xml.writeInterchangeHeader(isa);
        StringBuilder sb = new StringBuilder();
        xml.writeElement(isa, "\n", false, false, sb);
        // The attribute holds the default X12 delimiter set as one string; the JSON writer below
        // must give the same string.
        assertTrue(sb.toString().startsWith("<Interchange Delimiters=\":*. ^~\""), sb.toString());

        X12Writer json = new X12Writer();
        json.applyDelimiters(new X12Format(false).getDelimiterSet());
        sb.setLength(0);
        json.writeElement(isa, false, false, sb, new JsonWriter());
        assertTrue(sb.toString().contains("\"delimiters\":\":*. ^~\""), sb.toString());
    }
}
