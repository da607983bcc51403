/*
 * Turns a schema file into a SchemaDocument in one pass: parse tracks the current section header
 * and hands each line to that section's reader, which stores messages, segment and composite
 * definitions, elements or code lists in the document. readNodes walks a message line with a
 * shared cursor, recursing for each loop; readDefinition reads element references and then syntax
 * rules. Later lines depend on earlier ones: a mask needs its definition stored first, and EDIFACT
 * rule widths need the .INI line first.
 */
package DrariLio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reads an EDI schema file. The file is text in sections, one definition a line:
 * <pre>
 * .INI      standard,version             X12,004010 (standards: X12, EDIFACT, TRADACOMS)
 * .SETS     message=segments and loops   850=[ST,M][BEG,M][REF,,&gt;1]{N1:200[N1,M][N3,,2]}[SE,M]
 * .SEGS     segment=element refs+rules   N1=[98,M][93;1:60][66][67]+P0304
 *           segment*n=mask n             BEG*1=[][.][@,M]
 * .COMS     composite=element refs       C040=[128,M][127,M]
 * .ELMS     element=type,min,max         353=ID,2,2
 * .CODES    element=code:text;...        353=00:Original;05:Replace
 *           element@msg,seg,pos,col,comp=list   (the list of the element in that place)
 * </pre>
 * A segment reference is [marker name*mask,requirement,max use] and a loop {id:max use ...};
 * an element reference is [marker id;min:max,requirement,max use]. Every part after the name
 * may be left out; the markers are '!' (used) and '.' (EDIFACT). A max use "&gt;1" is unbounded.
 * A rule is a letter (P paired, R required, E exclusion, C conditional, L list conditional) or
 * "D" and the number of an EDIFACT dependency note, then the element positions (two digits each,
 * three for EDIFACT). Lines starting with '#' are comments.
 */
class SchemaParser {
    /**
     * A rule letter's index is its rule number, P 2 up to L 6; the '?' pair only fills 0 and 1,
     * and a letter not listed gives -1, which is rejected below.
     */
    private static final String RULES = "??PRECL";

    public SchemaDocument parse(String filename) throws IOException {
        try (InputStream in = new FileInputStream(filename)) {
            return parse(in);
        }
    }

    public SchemaDocument parse(InputStream in) throws IOException {
        SchemaDocument doc = new SchemaDocument();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String section = "";
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Headers are upper-cased; an unknown header only fails at its first data line, as
            // does any line before the first header.
            if (line.startsWith(".")) {
                section = line.toUpperCase();
                continue;
            }
            // Only the first '=' splits; a line without one is all key with an empty value.
            int eq = line.indexOf('=');
            String key = eq < 0 ? line : line.substring(0, eq).trim();
            String value = eq < 0 ? "" : line.substring(eq + 1).trim();
            switch (section) {
            case ".INI":
                // X12,004010 gives syntax type 0 and version 004010; an unknown standard also
                // gives 0.
                String[] ini = line.split(",");
                doc.setSyntaxType(ini[0].trim().equalsIgnoreCase("EDIFACT") ? 1
                        : ini[0].trim().equalsIgnoreCase("TRADACOMS") ? 3 : 0);
                doc.setVersion(ini.length > 1 ? ini[1].trim() : "");
                break;
            case ".SETS":
                SchemaMessage message = new SchemaMessage(key);
                // The cursor holds the character offset and a segment counter that nested loops
                // share, so positions run across the whole message; a repeated key replaces the
                // message.
                readNodes(value, new int[] {0, 0}, message, doc);
                doc.messages.put(key, message);
                break;
            case ".SEGS":
            case ".COMS":
                readDefinition(key, value, section.equals(".SEGS"), doc);
                break;
            case ".ELMS":
                String[] e = value.split(",");
                doc.elements.put(key, new ElementDefinition(e[0].trim(), SchemaUtils.toInt(e[1]), SchemaUtils.toInt(e[2])));
                break;
            case ".CODES":
                readCodes(key, value, doc);
                break;
            default:
                throw new IOException("Schema line outside a known section: " + line);
            }
        }
        return doc;
    }

    // Reads segment references and loops from text[pos[0]] on into the loop; pos[1] counts positions.
    private void readNodes(String text, int[] pos, SchemaLoop loop, SchemaDocument doc) throws IOException {
        // Example: [ST,M][BEG,M]{N1:200[N1,M][N3,,2]}[SE,M] gives ST 1, BEG 2, loop N1 holding N1
        // 3 and N3 4, then SE 5.
        while (pos[0] < text.length()) {
            char c = text.charAt(pos[0]);
            if (c == '[') {
                int end = close(text, pos[0], ']');
                // The -1 limit keeps empty fields, so [REF,,>1] gives REF, no requirement and
                // unbounded use.
                String[] parts = text.substring(pos[0] + 1, end).split(",", -1);
                String name = parts[0];
                int refType = name.startsWith("!") || name.startsWith(".") ? name.charAt(0) : 0;
                name = refType != 0 ? name.substring(1) : name;
                // BEG*1 gives name BEG and mask 1; without '*' the mask is 0.
                int star = name.indexOf('*');
                int mask = star < 0 ? 0 : SchemaUtils.toInt(name.substring(star + 1));
                name = star < 0 ? name : name.substring(0, star);
                char requirement = parts.length > 1 && !parts[1].isEmpty() ? parts[1].charAt(0) : 0;
                loop.getNodes().add(new SchemaSegment(name, refType, mask, requirement,
                        maxUse(parts.length > 2 ? parts[2] : ""), ++pos[1]));
                pos[0] = end + 1;
            } else if (c == '{') {
                int colon = text.indexOf(':', pos[0]);
                int bracket = text.indexOf('[', pos[0]);
                // The id must end with ':' before the first '['; the text between them, such as
                // the max use 200, is passed over as pos[0] jumps to that bracket.
                if (colon < 0 || bracket < colon) {
                    throw new IOException("Loop without ':' in " + text);
                }
                String id = text.substring(pos[0] + 1, colon);
                // {:>1[!N1*2,M] takes N1: the name up to ',', '*' or ']', with its marker removed.
                if (id.isEmpty()) {
                    // a loop without id takes the name of its first segment
                    id = text.substring(bracket + 1).split("[,*\\]]")[0].replaceFirst("^[!.]", "");
                }
                SchemaLoop child = new SchemaLoop(id);
                pos[0] = bracket;
                // The child call consumes the closing '}' and returns; the child is added once
                // filled.
                readNodes(text, pos, child, doc);
                loop.getNodes().add(child);
            } else if (c == '}') {
                pos[0]++;
                return;
            } else {
                throw new IOException("Unexpected '" + c + "' in " + text);
            }
        }
    }

    /**
     * Serves both segments and composites, as a CompositeDefinition is a SegmentDefinition; a key
     * with '*' after its first character is a mask.
     */
    private void readDefinition(String key, String value, boolean segment, SchemaDocument doc) throws IOException {
        int star = key.indexOf('*');
        if (star > 0) {
            SegmentDefinition def = segment ? doc.segments.get(key.substring(0, star)) : doc.composites.get(key.substring(0, star));
            if (def == null) {
                throw new IOException("Mask before its definition: " + key);
            }
            int index = SchemaUtils.toInt(key.substring(star + 1));
            // Masks are 1-based and padded with empty strings: BEG*3 on a definition without masks
            // adds three entries and sets the third to the raw text.
            while (def.getCodeLists().size() < index) {
                def.getCodeLists().add("");
            }
            def.getCodeLists().set(index - 1, value);
            return;
        }
        SegmentDefinition def = segment ? new SegmentDefinition() : new CompositeDefinition();
        int pos = 0;
        // References run while the next character is '['; everything after the last ']' is read as
        // rules.
        while (pos < value.length() && value.charAt(pos) == '[') {
            int end = close(value, pos, ']');
            String[] parts = value.substring(pos + 1, end).split(",", -1);
            String id = parts[0];
            int refType = id.startsWith("!") || id.startsWith(".") ? id.charAt(0) : 0;
            id = refType != 0 ? id.substring(1) : id;
            int min = -1;
            int max = -1;
            // !353;2:2 gives id 353, min 2 and max 2; without ';' both stay -1.
            int semi = id.indexOf(';');
            if (semi >= 0) {
                String range = id.substring(semi + 1);
                id = id.substring(0, semi);
                min = SchemaUtils.toInt(range.substring(0, range.indexOf(':')));
                max = SchemaUtils.toInt(range.substring(range.indexOf(':') + 1));
            }
            char requirement = parts.length > 1 && !parts[1].isEmpty() ? parts[1].charAt(0) : 0;
            def.getElements().add(new SchemaElementRef(id, refType, min, max, requirement,
                    maxUse(parts.length > 2 ? parts[2] : ""), def.getElements().size() + 1));
            pos = end + 1;
        }
        for (String rule : value.substring(pos).split("\\+")) {
            if (rule.isEmpty()) {
                continue;
            }
            boolean dependency = rule.charAt(0) == 'D';
            // A dependency takes one digit after D, so digits 8 and 9 fail the range check; a
            // letter takes its RULES index.
            int number = dependency ? rule.charAt(1) - '0' : RULES.indexOf(rule.charAt(0));
            if (number <= 0 || number > 7) {
                throw new IOException("Unknown syntax rule " + rule + " of " + key);
            }
            SegmentRef ref = new SegmentRef(number);
            String positions = rule.substring(dependency ? 2 : 1);
            // Widths are three digits only for EDIFACT: P0304 gives 03 and 04, and trailing digits
            // shorter than a width are dropped.
            int width = doc.getSyntaxType() == 1 ? 3 : 2;
            for (int i = 0; i + width <= positions.length(); i += width) {
                ref.addIdentifier(positions.substring(i, i + width));
            }
            def.getSegmentRefs().add(ref);
        }
        // A repeated key replaces the stored definition, masks included.
        if (segment) {
            doc.segments.put(key, def);
        } else {
            doc.composites.put(key, (CompositeDefinition) def);
        }
    }

    private void readCodes(String key, String value, SchemaDocument doc) {
        int at = key.indexOf('@');
        // 353@850,BEG,2,1,0 adds an entry for that place to the element's list, with the list text
        // left unsplit; a leading '@' makes a plain key.
        if (at > 0) {
            String[] place = key.substring(at + 1).split(",");
            String element = key.substring(0, at);
            CodeList list = doc.codeLists.computeIfAbsent(element, k -> new CodeList());
            list.getEntries().add(new CodeEntry(place[0], place[1], SchemaUtils.toInt(place[2]),
                    SchemaUtils.toInt(place[3]), SchemaUtils.toInt(place[4]), value));
            return;
        }
        // Plain lines feed the same list: 00:Original;05:Replace adds 00 and 05 with their texts,
        // and a code without ':' gets empty text.
        CodeList list = doc.codeLists.computeIfAbsent(key, k -> new CodeList());
        for (String code : value.split(";")) {
            int colon = code.indexOf(':');
            list.addCode(colon < 0 ? code.trim() : code.substring(0, colon).trim(), colon < 0 ? "" : code.substring(colon + 1).trim());
        }
    }

    private static int close(String text, int from, char c) throws IOException {
        int end = text.indexOf(c, from);
        if (end < 0) {
            throw new IOException("Missing '" + c + "' in " + text);
        }
        return end;
    }

    /**
     * Empty means 1, a leading '>' means Integer.MAX_VALUE, and anything else goes through toInt,
     * so non-numbers give 0.
     */
    private static int maxUse(String s) {
        s = s.trim();
        return s.isEmpty() ? 1 : s.startsWith(">") ? Integer.MAX_VALUE : SchemaUtils.toInt(s);
    }
}
