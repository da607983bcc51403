package DrariLio;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Hashtable;

/**
 * Helpers of the EDI schema and segment model: names, value checks and the errors they raise.
 */
final class SchemaUtils {

    private SchemaUtils() {
    }

    /** The key of the element at a 1-based position: the parent's name and a two-digit position, e.g. BEG01. */
    static String elementKey(String parentName, int position) {
        return (parentName == null ? "" : parentName) + (position < 10 ? "0" : "") + position;
    }

    /** The number at the start of an identifier, e.g. 3 for "03", 0 when there is none. */
    static int parseIndex(String ident) {
        int i = 0;
        while (i < ident.length() && Character.isDigit(ident.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(ident.substring(0, i));
    }

    /**
     * An id not yet in the table: numbered ids get the next number (N1Loop1, N1Loop2), the others
     * are the name itself the first time and name_2, name_3 after.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String uniqueId(Hashtable table, String name, boolean numbered) {
        Integer seen = (Integer) table.get(name);
        int count = seen == null ? 1 : seen + 1;
        table.put(name, count);
        if (numbered) {
            return name + count;
        }
        return count == 1 ? name : name + "_" + count;
    }

    /**
     * The data type code of a schema type name: 1 AN (and others), 2 ID, 3 B, 4 N0 (integer),
     * 5 DT, 6 TM, 7 R, N, N1 to N9 (decimal).
     */
    static int toDataType(String type) {
        String t = type == null ? "" : type.toUpperCase();
        switch (t) {
        case "ID":
            return 2;
        case "B":
            return 3;
        case "N0":
            return 4;
        case "DT":
            return 5;
        case "TM":
            return 6;
        case "R":
            return 7;
        default:
            return t.startsWith("N") ? 7 : 1;
        }
    }

    static String typeName(int dataType) {
        switch (dataType) {
        case 1:
            return "AN";
        case 2:
            return "ID";
        case 3:
            return "B";
        case 4:
            return "N";
        case 5:
            return "DT";
        case 6:
            return "TM";
        case 7:
            return "R";
        case 9:
            return "Composite";
        default:
            return "";
        }
    }

    static int hashOf(String s) {
        return s == null ? 0 : s.hashCode();
    }

    static boolean namesMatch(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    static boolean isDigits(String s) {
        if (s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Tells whether the text is a real date in the pattern (yyMMdd or yyyyMMdd). */
    static boolean isDate(String s, String pattern) {
        try {
            LocalDate.parse(s, DateTimeFormatter.ofPattern(pattern.replace("yyyy", "uuuu").replace("yy", "uu"))
                    .withResolverStyle(ResolverStyle.STRICT));
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static FtpException error(String message) {
        return new FtpException(1044, message);
    }

    static FtpException fieldNotFound(String segment, int field) {
        return new FtpException(1020, "Field " + (field + 1) + " not found in segment " + segment + ".");
    }

    static FtpException invalidFieldValue(String segment, int field) {
        return new FtpException(1021, "Field " + (field + 1) + " of segment " + segment
                + " is a composite and takes no value.");
    }

    static FtpException notComposite(String segment, int field) {
        return new FtpException(1023, "Field " + (field + 1) + " of segment " + segment + " is not a composite.");
    }

    static FtpException invalidIndex(String name, int index) {
        return new FtpException(1024, "Invalid index " + index + " for " + name + ".");
    }
}
