/*
 * One structured data element of a syslog message: an id plus params kept as two parallel lists,
 * where index i in each list is one name="value" pair. parse fills the element from text without
 * its brackets and replaces any earlier params. toString writes the element back with brackets and
 * backslash escapes. Callers can also read and write params by index after setParamCount has sized
 * both lists.
 */
package DrariLio;

import java.util.ArrayList;

/**
 * One RFC 5424 structured data element: an id and its name="value" params.
 */
class StructuredDataElement
{
    private String id = "";

    private final ArrayList<String> names = new ArrayList<String>();

    private final ArrayList<String> values = new ArrayList<String>();

    String getId()
    {
        return id;
    }

    void setId(String id)
    {
        this.id = id;
    }

    int getParamCount()
    {
        return names.size();
    }

    /**
     * Grows with empty params or trims from the end.
     */
    void setParamCount(int count)
    {
        while (names.size() < count) {
            names.add("");
            values.add("");
        }
        // A negative count trims to no params, so 3 params with count 1 drop the last two.
        while (names.size() > Math.max(count, 0)) {
            names.remove(names.size() - 1);
            values.remove(values.size() - 1);
        }
    }

    String getParamName(int index)
    {
        return names.get(index);
    }

    void setParamName(String name, int index)
    {
        names.set(index, name);
    }

    String getParamValue(int index)
    {
        return values.get(index);
    }

    void setParamValue(String value, int index)
    {
        values.set(index, value);
    }

    /**
     * Reads an element without its brackets: id k="v" k2="v2"; \" \\ and \] in a value stand
     * for the character itself.
     */
    void parse(String text)
    {
        names.clear();
        values.clear();
        int pos = text.indexOf(' ');
        // With no space, the whole text is the id and pos stays -1, so the loop is skipped.
        id = pos < 0 ? text : text.substring(0, pos);
        while (pos >= 0 && pos < text.length()) {
            while (pos < text.length() && text.charAt(pos) == ' ')
                pos++;
            int eq = text.indexOf('=', pos);
            // Trailing text with no '=' is dropped.
            if (eq < 0)
                break;
            names.add(text.substring(pos, eq));
            StringBuilder value = new StringBuilder();
            pos = eq + 1;
            // The opening quote is optional.
            if (pos < text.length() && text.charAt(pos) == '"')
                pos++;
            while (pos < text.length() && text.charAt(pos) != '"') {
                char ch = text.charAt(pos++);
                // A backslash makes the next character literal, so k="a\"b" gives the value a"b.
                if (ch == '\\' && pos < text.length())
                    ch = text.charAt(pos++);
                value.append(ch);
            }
            values.add(value.toString());
            // Steps past the closing quote.
            pos++;
        }
    }

    @Override public String toString()
    {
        StringBuilder sb = new StringBuilder("[").append(id);
        for (int i = 0; i < names.size(); i++) {
            sb.append(' ').append(names.get(i)).append("=\"");
            for (char ch : values.get(i).toCharArray()) {
                // Escapes the same three characters that parse reads back.
                if (ch == '"' || ch == '\\' || ch == ']')
                    sb.append('\\');
                sb.append(ch);
            }
            sb.append('"');
        }
        return sb.append(']').toString();
    }
}
