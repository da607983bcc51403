/*
 * Parses one JSON text by recursive descent into a JsonNode tree and keeps a cursor on one
 * selected node that the getters read. setText and then parse come first: parse resets the offset,
 * builds the tree, rejects anything but whitespace after it and selects the root. select then
 * moves the cursor by path, and getNodeType, getValue, getChildCount and getMemberName describe
 * whatever it points at.
 */
package DrariLio;

/**
 * Parses JSON text into a tree and selects its nodes by path: "/json" is the document, then
 * member names and 1-based "[n]" array positions, e.g. /json/items/[2]/id.
 */
class JsonParser {
    private String text = "";
    private boolean rawStrings;
    /**
     * The offset of the next unread character, moved by all the reading methods; error messages
     * report it.
     */
    private int pos;
    private JsonNode document;
    private JsonNode selected;

    /** With true, string values keep their escapes as written (getValue gives them escaped). */
    public void setRawStrings(boolean raw) {
        rawStrings = raw;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void parse() throws JsonException {
        pos = 0;
        document = value(null);
        skipSpace();
        if (pos < text.length()) {
            throw error("unexpected text after the document");
        }
        selected = document;
    }

    /** Selects the node at the path; null (and node type -1) when there is none. */
    public void select(String path) {
        JsonNode node = null;
        for (String step : path.split("/")) {
            if (step.isEmpty()) {
                continue;
            }
            // The first non-empty step must be json, or nothing is selected; /json/items/[2] takes
            // the document, then member items, then its second child.
            if (node == null) {
                node = step.equals("json") ? document : null;
            } else if (step.startsWith("[") && step.endsWith("]")) {
                // Positions are 1-based: [2] gives index 1; [0] or one past the end selects
                // nothing, while a non-numeric position throws NumberFormatException.
                int i = Integer.parseInt(step.substring(1, step.length() - 1)) - 1;
                node = i >= 0 && i < node.getChildren().size() ? node.getChildren().get(i) : null;
            } else {
                node = node.getChild(step);
            }
            if (node == null) {
                break;
            }
        }
        selected = node;
    }

    /** 0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null; -1 when nothing is selected. */
    public int getNodeType() {
        if (selected == null) {
            return -1;
        }
        if (selected.getType() == JsonNode.TYPE_OBJECT) {
            return 0;
        }
        if (selected.getType() == JsonNode.TYPE_ARRAY) {
            return 1;
        }
        // Scalars map their data kind one up: DATA_NUMBER 2 gives 3, DATA_NULL 4 gives 5.
        return selected.getDataType() + 1;
    }

    public String getValue() {
        return selected == null ? null : selected.getValue();
    }

    public int getChildCount() {
        return selected == null ? 0 : selected.getChildren().size();
    }

    public String getMemberName(int index) {
        return selected.getChildren().get(index).getName();
    }

    private JsonNode value(String name) throws JsonException {
        skipSpace();
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        char c = text.charAt(pos);
        // Objects and arrays share one loop; only objects read a quoted member name and a colon
        // before each value, so array items get a null name.
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            JsonNode node = new JsonNode(object ? JsonNode.TYPE_OBJECT : JsonNode.TYPE_ARRAY, name);
            pos++;
            skipSpace();
            char close = object ? '}' : ']';
            // An empty container closes at once; otherwise a comma must be followed by another
            // value, so a trailing comma before the close fails.
            if (pos < text.length() && text.charAt(pos) == close) {
                pos++;
                return node;
            }
            while (true) {
                String member = null;
                if (object) {
                    skipSpace();
                    member = StringUtils.unescape(string());
                    skipSpace();
                    expect(':');
                }
                JsonNode child = value(member);
                child.setParent(node);
                node.addChild(child);
                skipSpace();
                if (pos < text.length() && text.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                expect(close);
                return node;
            }
        }
        if (c == '"') {
            String raw = string();
            return new JsonNode(JsonNode.TYPE_VALUE, name, rawStrings ? raw : StringUtils.unescape(raw), JsonNode.DATA_STRING);
        }
        // Anything else is a bare word running up to a comma, closing bracket or whitespace, then
        // checked as a literal or number; 12.5e3 is a number, while .5 or 1. are rejected.
        int start = pos;
        while (pos < text.length() && ",]} \t\r\n".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        String word = text.substring(start, pos);
        if (word.equals("true") || word.equals("false")) {
            return new JsonNode(JsonNode.TYPE_VALUE, name, word, JsonNode.DATA_BOOLEAN);
        }
        if (word.equals("null")) {
            return new JsonNode(JsonNode.TYPE_VALUE, name, null, JsonNode.DATA_NULL);
        }
        if (word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
            return new JsonNode(JsonNode.TYPE_VALUE, name, word, JsonNode.DATA_NUMBER);
        }
        throw error("unexpected '" + word + "'");
    }

    // The text between the quotes at pos, escapes kept.
    private String string() throws JsonException {
        expect('"');
        int start = pos;
        while (pos < text.length() && text.charAt(pos) != '"') {
            // A backslash skips the character after it, so an escaped quote does not end the
            // string.
            pos += text.charAt(pos) == '\\' ? 2 : 1;
        }
        if (pos >= text.length()) {
            throw error("unterminated string");
        }
        // Returns the text before the closing quote and moves past that quote.
        return text.substring(start, pos++);
    }

    private void expect(char c) throws JsonException {
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private JsonException error(String what) {
        return new JsonException("JsonParser", "Invalid JSON at offset " + pos + ": " + what + ".");
    }
}
