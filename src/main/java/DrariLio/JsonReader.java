/*
 * Turns JSON text into a stream of handler calls. An object becomes pushElement and endElement
 * around its members. A scalar becomes pushElement, setText (plus setTextValue when enabled) and
 * endElement, under its member name or its array's name. Two parallel stacks track the open
 * containers, memberName carries a just-read key to the value after it, and pending carries unread
 * text between parse calls. Malformed tokens either throw or go to onIgnoredText, depending on the
 * strict flag.
 */
package DrariLio;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A JSON reader that takes its input a fragment at a time: parse handles every complete token
 * so far and keeps a partial one (a string or number cut by the fragment's end) for the next call.
 * An array gives no element of its own: its items are elements named as the array.
 */
class JsonReader {
    private final JsonHandler handler;
    /**
     * After each parse this holds only the token cut off by the fragment's end, if any.
     */
    private final StringBuilder pending = new StringBuilder();
    /** Open containers: the element name, and whether it is an array. */
    private final Deque<String> names = new ArrayDeque<>();
    /**
     * Pushed and popped together with names, so both stacks always have the same depth.
     */
    private final Deque<Boolean> arrays = new ArrayDeque<>();
    /**
     * A key read inside an object that is waiting for its value; elementName clears it.
     */
    private String memberName;
    private boolean emitValues;
    private boolean strict = true;

    JsonReader(JsonHandler handler, Object owner) {
        this.handler = handler;
    }

    /** Also pass each scalar with its kind to setTextValue. */
    public void setEmitValues(boolean emit) {
        emitValues = emit;
    }

    /** Throw on malformed input; otherwise skip it and pass it to onIgnoredText. */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void parse(String json) {
        pending.append(json);
        int pos = 0;
        while (pos < pending.length()) {
            char c = pending.charAt(pos);
            // Separators carry no state: keys and values are told apart by memberName, not by
            // colons or commas.
            if (Character.isWhitespace(c) || c == ',' || c == ':') {
                pos++;
            } else if (c == '{' || c == '[') {
                String name = elementName();
                if (names.isEmpty()) {
                    handler.onDocumentStart();
                }
                if (c == '{') {
                    handler.pushElement(name);
                }
                names.push(name);
                // For {"a":[1,2]} the object pushes element "", the array stacks the name "a"
                // without an element, and 1 and 2 each become an element named "a".
                arrays.push(c == '[');
                pos++;
            } else if (c == '}' || c == ']') {
                // A close with nothing open, or a '}' meeting an array or a ']' meeting an object,
                // is malformed.
                if (names.isEmpty() || arrays.peek() != (c == ']')) {
                    ignore(String.valueOf(c));
                    pos++;
                    continue;
                }
                arrays.pop();
                String name = names.pop();
                if (c == '}') {
                    handler.endElement(name);
                }
                pos++;
                if (names.isEmpty()) {
                    // Each closed top-level value resets the handler, so several documents may
                    // follow one another in a stream.
                    handler.resetForNext();
                }
            } else if (c == '"') {
                int end = stringEnd(pos);
                if (end < 0) {
                    // There is no closing quote yet, so pos stays on the opening quote and the
                    // whole string is kept for the next call.
                    break;
                }
                String text = StringUtils.unescape(pending.substring(pos + 1, end));
                pos = end + 1;
                // A string inside an object with no key pending is the key; any other string is a
                // value of kind 2.
                if (!names.isEmpty() && !arrays.peek() && memberName == null) {
                    memberName = text;
                } else {
                    scalar(2, text);
                }
            } else {
                int end = pos;
                while (end < pending.length() && "{}[],: \t\r\n\"".indexOf(pending.charAt(end)) < 0) {
                    end++;
                }
                // A word that reaches the buffer's end may continue in the next fragment, as 12
                // followed by 3 gives 123, so it waits for a delimiter.
                if (end == pending.length()) {
                    break;
                }
                String word = pending.substring(pos, end);
                pos = end;
                if (word.equals("true") || word.equals("false")) {
                    scalar(4, word);
                } else if (word.equals("null")) {
                    scalar(5, word);
                } else if (word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
                    scalar(3, word);
                } else {
                    ignore(word);
                }
            }
        }
        // Drops only the consumed prefix, so a cut token stays for the next call.
        pending.delete(0, pos);
    }

    private String elementName() {
        // The top level gives "", an array its own name, and an object the pending key.
        String name = names.isEmpty() ? "" : arrays.peek() ? names.peek() : memberName;
        memberName = null;
        return name == null ? "" : name;
    }

    private void scalar(int type, String text) {
        // A value inside an object with no key before it, as in {5}, is malformed.
        if (!names.isEmpty() && !arrays.peek() && memberName == null) {
            ignore(text);
            return;
        }
        String name = elementName();
        handler.pushElement(name);
        handler.setText(text);
        if (emitValues) {
            handler.setTextValue(type, text);
        }
        handler.endElement(name);
    }

    private void ignore(String text) {
        if (strict) {
            throw new FtpException(1014, "Invalid JSON near: " + text);
        }
        handler.onIgnoredText(text);
    }

    private int stringEnd(int pos) {
        for (int i = pos + 1; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (c == '\\') {
                // Skips the escaped character so that \" does not end the string; a trailing
                // backslash leaves the string open.
                i++;
            } else if (c == '"') {
                return i;
            }
        }
        return -1;
    }
}
