/*
 * Splits the parameter part of a header value into name/value pairs, kept in text order, and
 * matches a parameter's name to another without regard to case.
 */
package DrariLio;

import java.util.Vector;

/**
 * A parameter of a header value ("name=value" after a ';'), its quotes taken off.
 */
class HeaderParameter {
    private final String name;
    private final String value;

    HeaderParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The parameters of the text, which holds the part of a header value after its first ';'. */
    static Vector<HeaderParameter> parse(String text) {
        Vector<HeaderParameter> params = new Vector<>();
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            // Once no further '=' follows, the scan ends, so a trailing token without a value is
            // dropped.
            if (eq < 0) {
                break;
            }
            // Any ';' between the previous value and '=' is removed from the name, so "a;b=1"
            // gives the name "ab".
            String name = text.substring(i, eq).replace(";", "").trim();
            int j = eq + 1;
            while (j < text.length() && text.charAt(j) == ' ') {
                j++;
            }
            String value;
            // A quoted value runs to the next '"', or to the end if unclosed; no escapes are read,
            // and a ';' inside the quotes stays.
            if (j < text.length() && text.charAt(j) == '"') {
                int close = text.indexOf('"', j + 1);
                close = close < 0 ? text.length() : close;
                value = text.substring(j + 1, close);
                i = close + 1;
            } else {
                int semi = text.indexOf(';', j);
                semi = semi < 0 ? text.length() : semi;
                value = text.substring(j, semi).trim();
                i = semi;
            }
            params.add(new HeaderParameter(name, value));
            while (i < text.length() && (text.charAt(i) == ';' || text.charAt(i) == ' ')) {
                i++;
            }
        }
        return params;
    }

    public boolean isNamed(String other) {
        return name.equalsIgnoreCase(other);
    }

    public String getValue() {
        return value;
    }
}
