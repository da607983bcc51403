package DrariLio;

import java.util.Vector;

class NameListParser {
    public static void replaceEntries(Vector vector, String input, int type) {
        // Walking backwards lets removeElementAt run without skipping the element that shifts into
        // the freed slot.
        for (int i = vector.size() - 1; i >= 0; i--) {
            if (((EmailAddress) vector.get(i)).getType() == type) {
                vector.removeElementAt(i);
            }
        }

        NameListParser parser = new NameListParser(input);
        while (parser.next()) {
            vector.add(new EmailAddress(parser.getName(), parser.getValue(), "", type));
        }

    }

    public static String joinValues(Vector vector, int type) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < vector.size(); i++) {
            EmailAddress item = (EmailAddress) vector.elementAt(i);
            if (item.getType() == type) {
                if (ret.length() != 0) {
                    ret.append(", ");
                }
                ret.append(item.toDisplayString());
            }
        }
        return ret.toString();
    }

    NameListParser(String inputString) {
        chars = inputString.toCharArray();
        length = chars.length;
    }

    public boolean next() {
        // One parser yields entries in order; once the input is used up, every call returns false.
        if (position == length) {
            return false;
        }
        value = "";
        name = "";
        // valueStart and valueEnd bound the current token. Whitespace is skipped before valueEnd
        // moves, so trailing spaces are never included while inner spaces are.
        int valueStart = position;
        int valueEnd = position;
        boolean isQuoted = false;
        while (position < length) {
            char ch = chars[position++];
            if (Character.isWhitespace(ch)) {
                continue;
            }
            switch (state) {
                case INITIAL_STATE: {
                    if (ch != ',' && ch != ';') {
                        // First character of an entry, handled below as part of the name
                        valueStart = position - 1;
                        // The first non-separator character falls through to the shared code
                        // below, so a leading quote toggles isQuoted.
                        state = EX_NAME_PARSED_STATE;
                        break;
                    }
                    continue;
                }
                case EX_NAME_PARSED_STATE: {
                    break;
                }
                case EX_VALUE_PARSED_STATE: {
                    if (!Character.isWhitespace(ch) && (ch == ',' || ch == ';')) {
                        // Next value found
                        if (chars[valueStart] == '<') {
                            valueStart += 1;
                        }
                        if (chars[valueEnd - 1] == '>') {
                            valueEnd -= 1;
                        }
                        value = new String(chars, valueStart, valueEnd - valueStart);
                        state = INITIAL_STATE;
                        return true;
                    }
                    valueEnd = position;
                    continue;
                }
                default:
                    continue;
            }
            if (ch == '<' && valueEnd > valueStart && !isQuoted) {
                // Name complete. Add name and move to next state
                if (chars[valueStart] == '"') {
                    valueStart += 1;
                }
                if (chars[valueEnd - 1] == '"') {
                    valueEnd -= 1;
                }
                name = new String(chars, valueStart, valueEnd - valueStart);
                valueStart = position - 1;
                state = EX_VALUE_PARSED_STATE;
            } else if (!Character.isWhitespace(ch)) {
                if (ch == '"') {
                    isQuoted = !isQuoted;
                }
                // An unquoted ',' or ';' ends an entry that had no '<' part, so its name stays
                // empty.
                if (!isQuoted && (ch == ',' || ch == ';')) {
                    if (chars[valueStart] == '<') {
                        valueStart += 1;
                    }
                    if (chars[valueEnd - 1] == '>') {
                        valueEnd -= 1;
                    }
                    value = new String(chars, valueStart, valueEnd - valueStart);
                    state = INITIAL_STATE;
                    return true;
                } else if (ch == '\\' && isQuoted && position < length) {
                    position++;
                }
            }
            valueEnd = position;
        }
        if (valueStart != valueEnd) {
            // Found last
            if (chars[valueStart] == '<') {
                valueStart += 1;
            }
            if (chars[valueEnd - 1] == '>') {
                valueEnd -= 1;
            }
            value = new String(chars, valueStart, valueEnd - valueStart);
        }
        return valueStart != valueEnd;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }


    private static final int INITIAL_STATE = 0;
    private static final int EX_NAME_PARSED_STATE = 1;
    private static final int EX_VALUE_PARSED_STATE = 2;

    private int state = INITIAL_STATE;
    private int position = 0;
    private int length = 0;
    private char[] chars = null;
    private String value = "";
    private String name = "";
}
