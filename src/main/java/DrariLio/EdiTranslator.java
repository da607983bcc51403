package DrariLio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Turns an X12 or EDIFACT interchange into XML (X12XmlConverter) or JSON (X12Writer) and back.
 * Each way goes a segment at a time: the delimited format reads the segments and the envelope
 * hooks tell the output format where each one belongs; the way back feeds the XML or JSON to
 * its format in fragments and collects the segments, trailers with counts rebuilt.
 */
class EdiTranslator {
    /** The schema of the X12 850 purchase order, shipped with the program. */
    static final String SAMPLE_SCHEMA = "/DrariLio/x12-850-schema.txt";

    private final SchemaTable[] schemas;
    private final JobListener listener;

    EdiTranslator(SchemaTable[] schemas, JobListener listener) {
        this.schemas = schemas;
        this.listener = listener;
    }

    String toXml(String edi) {
        X12XmlConverter xml = new X12XmlConverter();
        xml.createDelegate(typeOf(edi));
        StringBuilder sb = new StringBuilder();
        read(edi, xml, s -> {
            xml.writeElement(s, "\n", false, false, sb);
            sb.append('\n');
        });
        return sb.toString();
    }

    String toJson(String edi) {
        X12Writer json = new X12Writer();
        json.setDelegateType(typeOf(edi));
        JsonWriter writer = new JsonWriter();
        StringBuilder sb = new StringBuilder();
        read(edi, json, s -> json.writeElement(s, false, false, sb, writer));
        return sb.toString();
    }

    String fromXml(String xml) {
        X12XmlConverter converter = new X12XmlConverter();
        List<Segment> segments = new ArrayList<>();
        String[] error = new String[1];
        for (String fragment : fragments(xml, ">")) {
            Segment s = converter.parseSingle(fragment, error);
            if (error[0] != null) {
                throw new FtpException(1014, error[0]);
            }
            if (s != null) {
                segments.add(s);
            }
        }
        return write(segments, converter);
    }

    String fromJson(String json) {
        X12Writer reader = new X12Writer();
        List<Segment> segments = new ArrayList<>();
        for (String fragment : fragments(json, "}]")) {
            Segment s = reader.parseLine(fragment, null);
            if (s != null) {
                segments.add(s);
            }
        }
        return write(segments, reader);
    }

    private static int typeOf(String edi) {
        if (edi.startsWith("ISA")) {
            return 0;
        }
        if (edi.startsWith("UNA") || edi.startsWith("UNB")) {
            return 1;
        }
        throw new FtpException(1014, "Not an X12 or EDIFACT interchange.");
    }

    // Reads the interchange a segment at a time, calls the output format's envelope hook for
    // each segment, then hands it to write.
    private void read(String edi, EdiFormat out, Consumer<Segment> write) {
        EdiFormat in;
        boolean una = false;
        String text = edi;
        if (typeOf(edi) == 0) {
            in = new X12Format(false);
            char separator = text.charAt(3);
            int at = 0;
            for (int n = 0; n < 16 && at >= 0; n++) {
                at = text.indexOf(separator, at + 1);
            }
            if (at < 0 || at + 2 >= text.length()) {
                throw new FtpException(1014, "Incomplete ISA segment.");
            }
            in.getDelimiterSet().setSegmentTerminator(text.charAt(at + 2));
        } else {
            in = new EdifactFormat();
            if (text.startsWith("UNA")) {
                EdifactFormat.parseUna(text.substring(0, 9), in.getDelimiterSet(), true);
                text = text.substring(9);
                una = true;
            }
        }
        in.setSchemas(schemas);
        Delimiters d = in.getDelimiterSet();
        ParseContext ctx = new ParseContext();
        Segment interchange = null;
        Segment group = null;
        Segment transaction = null;
        int groups = 0;
        int transactions = 0;
        int segments = 0;
        for (String piece : EdiFormat.splitReleased(text, d.getSegmentTerminator(), d.getReleaseChar())) {
            String segmentText = piece.replaceFirst("^[\r\n]+", "");
            if (segmentText.isEmpty()) {
                continue;
            }
            Segment s = in.readSegment(ctx, segmentText);
            String name = s.getSegmentName();
            if (in.isInterchangeStart(name)) {
                if (in.getType() == 0 || una) {
                    out.applyDelimiters(d);
                }
                interchange = s;
                groups = 0;
                transactions = 0;
                out.writeInterchangeHeader(s);
                listener.onStart(s);
            } else if (in.isGroupStart(name)) {
                group = s;
                groups++;
                transactions = 0;
                out.writeGroupHeader(s);
            } else if (in.isTransactionStart(name)) {
                transaction = s;
                transactions++;
                segments = 1;
                out.writeTransactionHeader(in.getSchema(), name, s);
            } else if (in.isTransactionEnd(name)) {
                out.writeTransactionTrailer(in.getSchema(), transaction, s, segments + 1);
            } else if (in.isGroupEnd(name)) {
                out.writeGroupTrailer(group, s, transactions);
            } else if (in.isInterchangeEnd(name)) {
                out.writeInterchangeTrailer(interchange, s, groups == 0 ? transactions : groups);
                listener.onFinish(s);
            } else {
                segments++;
                out.writeBodySegment(s);
            }
            if (s.getPendingError() != null) {
                FtpException e = s.getPendingError();
                listener.onError(new JobError(e.getCode(), e.getMessage()), name);
            }
            write.accept(s);
        }
    }

    // The segments as EDI text, with the delimiters the format read (or its standard ones),
    // a UNA first when an EDIFACT interchange named its delimiters, each segment on a line.
    private static String write(List<Segment> segments, EdiFormat format) {
        EdiFormat delegate = format.getDelegate();
        if (delegate == null) {
            throw new FtpException(1014, "No interchange found.");
        }
        boolean given = !format.getDelimiterSet().isStandard();
        Delimiters d = given ? format.getDelimiterSet() : delegate.getDelimiterSet();
        StringBuilder sb = new StringBuilder();
        if (delegate.getType() == 1 && given) {
            sb.append("UNA").append(d.getComponentSeparator()).append(d.getElementSeparator()).append(d.getDecimalMark())
                    .append(d.getReleaseChar() == 0 ? ' ' : d.getReleaseChar())
                    .append(d.getRepetitionSeparator() == 0 ? ' ' : d.getRepetitionSeparator())
                    .append(d.getSegmentTerminator()).append('\n');
        }
        for (Segment s : segments) {
            // the format's own layouts (the ISA's fixed lengths) apply to segments read back
            SegmentNode node = delegate.findElement(s.getSegmentName());
            if (node != null) {
                s.bindSchema(node);
            }
            s.appendTo(d, 0, false, sb);
            if (d.getSegmentTerminator() != '\n') {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    // The text cut after each of the given characters, so that each fragment ends at most one element.
    private static List<String> fragments(String text, String ends) {
        List<String> list = new ArrayList<>();
        int from = 0;
        for (int i = 0; i < text.length(); i++) {
            if (ends.indexOf(text.charAt(i)) >= 0) {
                list.add(text.substring(from, i + 1));
                from = i + 1;
            }
        }
        if (from < text.length()) {
            list.add(text.substring(from));
        }
        return list;
    }

    static SchemaTable[] sampleSchema() {
        try (InputStream in = EdiTranslator.class.getResourceAsStream(SAMPLE_SCHEMA)) {
            return new EdiSchemaLoader().load(in);
        } catch (IOException e) {
            throw new FtpException(e);
        }
    }

    /** Reports errors and warnings on standard error. */
    static class ConsoleListener implements JobListener {
        public void onStart(Segment segment) {
        }

        public void onStop(Segment segment) {
        }

        public void onPause(Segment segment) {
        }

        public void onResume(Segment segment) {
        }

        public void onFinish(Segment segment) {
        }

        public void onCancel(Segment segment) {
        }

        public void onMessage(String message) {
            System.err.println(message);
        }

        public void onReset() {
        }

        public void onRetry(Segment segment) {
        }

        public void onWarning(String warning) {
            System.err.println("warning: " + warning);
        }

        public void onSkip(Segment segment) {
        }

        public void onError(JobError exception, String error) {
            System.err.println("error " + exception.getCode() + " in " + error + ": " + exception.getMessage());
        }
    }

    /**
     * Prints the interchange in the file as XML and as JSON, each turned back into EDI, and
     * whether that gives the same text. Segments are bound to the bundled 850 schema.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: EdiTranslator <X12 or EDIFACT file>");
            System.exit(2);
        }
        String edi = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.ISO_8859_1);
        EdiTranslator t = new EdiTranslator(sampleSchema(), new ConsoleListener());
        String xml = t.toXml(edi);
        String json = t.toJson(edi);
        String fromXml = t.fromXml(xml);
        String fromJson = t.fromJson(json);
        System.out.println(xml);
        System.out.println(json);
        System.out.println();
        System.out.print(fromXml);
        System.out.println("XML back to EDI is the same: " + fromXml.equals(edi));
        System.out.println("JSON back to EDI is the same: " + fromJson.equals(edi));
    }
}
