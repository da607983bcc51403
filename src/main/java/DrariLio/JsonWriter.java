package DrariLio;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes JSON text call by call. Objects and arrays may stay open across calls: getOutput
 * drains what is written so far, and the next calls carry on where it stopped.
 */
class JsonWriter {
    private final StringBuilder out = new StringBuilder();
    /** For each open container: whether it holds a value yet. */
    private final Deque<Boolean> filled = new ArrayDeque<>();
    private boolean afterName;

    public void startDocument() {
        filled.clear();
        afterName = false;
    }

    public void startObject() {
        beforeValue();
        out.append('{');
        filled.push(false);
    }

    public void endObject() {
        filled.pop();
        out.append('}');
    }

    public void startArray() {
        beforeValue();
        out.append('[');
        filled.push(false);
    }

    public void endArray() {
        filled.pop();
        out.append(']');
    }

    public void writeName(String name) {
        beforeValue();
        quote(name);
        out.append(':');
        afterName = true;
    }

    /** Writes a member: kind 2 a string, 5 null, any other the value as it is (number, boolean). */
    public void writeProperty(String name, String value, int kind) {
        writeName(name);
        beforeValue();
        if (kind == 5 || value == null) {
            out.append("null");
        } else if (kind == 2) {
            quote(value);
        } else {
            out.append(value);
        }
    }

    /** The text written since the last drain; with clear the next call starts a new part. */
    public String getOutput(boolean clear) {
        String s = out.toString();
        if (clear) {
            out.setLength(0);
        }
        return s;
    }

    private void beforeValue() {
        if (afterName) {
            afterName = false;
            return;
        }
        if (!filled.isEmpty()) {
            if (filled.peek()) {
                out.append(',');
            }
            filled.pop();
            filled.push(true);
        }
    }

    private void quote(String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }
}
