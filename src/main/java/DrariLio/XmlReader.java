/*
 * Parses XML that arrives in pieces. parse appends each fragment to a pending buffer, decodes and
 * reports the text before each '<', and hands markup to token, which returns -1 while the markup
 * is still incomplete so the rest waits for the next call. A start tag adds a node under the
 * current one and makes it current. An end tag moves back to the parent and, when buildTree is
 * off, disposes the closed node after its event. Declared entities are remembered and used by
 * decode for text and namespace URIs, and malformed input either throws (strict) or goes to
 * onError with a number.
 */
package DrariLio;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An XML reader that takes its input a fragment at a time: each call to parse handles every
 * complete token so far and keeps the rest for the next call. It reports events to its handler
 * and builds a tree of the open elements; a handler releases an element it is done with.
 */
class XmlReader {
    /**
     * Matches one ENTITY declaration. Group 1 is the name, group 2 or 3 a double- or single-quoted
     * value, and group 4 the NDATA notation name of an unparsed entity. A name after '%' cannot
     * match, so parameter entities are skipped.
     */
    private static final Pattern ENTITY = Pattern.compile(
            "ENTITY\\s+([^\\s%]+)\\s+(?:\"([^\"]*)\"|'([^']*)'|[^>]*?NDATA\\s+([\\w.:-]+))");

    private final XmlEventHandler handler;
    /**
     * Input not yet consumed; after each parse it begins at the first incomplete token or at
     * trailing text.
     */
    private final StringBuilder pending = new StringBuilder();
    /**
     * Nameless root that holds the top-level elements; it is never closed, so an end tag while it
     * is current is error 4.
     */
    private final XmlNode document = new XmlNode("");
    private final Map<String, String> entities = new HashMap<>();
    /**
     * Innermost open element; text, CDATA and new children go here.
     */
    private XmlNode current = document;
    /**
     * Node of the last start or end event, which getAttribute, getCurrentElement and
     * releaseElement act on.
     */
    private XmlNode element;
    private boolean buildTree = true;
    private boolean validating;
    private boolean strict;
    private boolean reportText = true;
    private boolean started;
    /**
     * Set by a CDATA section and cleared only at a start tag; passed as isCDATA to each end event.
     */
    private boolean cdataSeen;

    XmlReader(XmlEventHandler handler, Object owner) {
        this.handler = handler;
    }

    /** Keep finished elements in the tree (otherwise each one is dropped after its end event). */
    public void setBuildTree(boolean build) {
        buildTree = build;
    }

    /** Report an end tag that does not close the open element. */
    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    /** Throw on malformed input instead of reporting it to the handler. */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /** Pass character data to the handler. */
    public void setReportText(boolean report) {
        reportText = report;
    }

    public void parse(String xml) {
        // onStartDocument is sent once, on the first call, even if that fragment is empty.
        if (!started) {
            started = true;
            if (handler != null) {
                handler.onStartDocument("");
            }
        }
        pending.append(xml);
        int pos = 0;
        // Example: parse("<a>hi</") reports <a> and "hi", then tagEnd finds no '>' for "</", which
        // stays pending; parse("a>") then completes "</a>".
        while (pos < pending.length()) {
            if (pending.charAt(pos) != '<') {
                int lt = pending.indexOf("<", pos);
                // Text with no '<' after it stays pending, so trailing text is reported only when
                // a later fragment brings the next markup.
                if (lt < 0) {
                    break;
                }
                text(pending.substring(pos, lt));
                pos = lt;
                continue;
            }
            int next = token(pos);
            if (next < 0) {
                break;
            }
            pos = next;
        }
        // Dropping only the consumed prefix keeps an incomplete token whole for the next call.
        pending.delete(0, pos);
    }

    /** The given attribute of the element of the last start or end event, as written; "" when absent. */
    public String getAttribute(String name) {
        return element == null ? "" : element.getAttribute(name);
    }

    /** The element of the last start or end event. */
    public XmlNode getCurrentElement() {
        return element;
    }

    /** Takes the element of the last event out of the tree. */
    public void releaseElement(boolean dispose) {
        // The root is never disposed; the released node stays in element, so getAttribute can
        // still read it.
        if (element != null && element != document) {
            element.dispose();
        }
    }

    /** Selects a node by path from the document: steps are element names or 1-based "[n]". */
    public XmlNode selectNode(String path) {
        // Empty steps from a leading or doubled '/' are skipped. Once a step finds nothing, node
        // stays null for the rest and null is returned. Example: "/config/[2]" takes the first
        // child named config, then its child at index 1.
        XmlNode node = document;
        for (String step : path.split("/")) {
            if (node == null || step.isEmpty()) {
                continue;
            }
            if (step.startsWith("[") && step.endsWith("]")) {
                // Integer.parseInt throws NumberFormatException for a non-numeric index; getChild
                // returns null outside the range.
                node = node.getChild(Integer.parseInt(step.substring(1, step.length() - 1)) - 1);
            } else {
                XmlNode found = null;
                for (int i = 0; i < node.getChildCount() && found == null; i++) {
                    if (node.getChild(i).getName().equals(step)) {
                        found = node.getChild(i);
                    }
                }
                node = found;
            }
        }
        return node;
    }

    // Handles the markup at pos; returns the index after it, or -1 when it is not complete yet.
    private int token(int pos) {
        // With fewer than 9 characters left, a tail that could still grow into "<!--" or
        // "<![CDATA[" waits, for example a lone '<', "<!" or "<![CD". This keeps a split opener
        // from being taken as a declaration. With 9 or more characters left, the whole opener is
        // visible.
        String rest = pending.length() - pos < 9 ? pending.substring(pos) : null;
        if (rest != null && (("<!--".startsWith(rest) && rest.length() < 4) || "<![CDATA[".startsWith(rest))) {
            return -1;
        }
        if (startsWith(pos, "<!--")) {
            int end = pending.indexOf("-->", pos + 4);
            if (end < 0) {
                return -1;
            }
            if (handler != null) {
                handler.onComment(pending.substring(pos + 4, end));
            }
            return end + 3;
        }
        if (startsWith(pos, "<![CDATA[")) {
            int end = pending.indexOf("]]>", pos + 9);
            if (end < 0) {
                return -1;
            }
            String data = pending.substring(pos + 9, end);
            // CDATA content goes into the tree as written, not through decode.
            current.appendText(data);
            cdataSeen = true;
            if (handler != null) {
                handler.onCData(data);
            }
            return end + 3;
        }
        if (startsWith(pos, "<?")) {
            int end = pending.indexOf("?>", pos + 2);
            if (end < 0) {
                return -1;
            }
            if (handler != null) {
                // The content between "<?" and "?>", such as an XML declaration, is passed on
                // without parsing.
                handler.onProcessingInstruction(pending.substring(pos + 2, end));
            }
            return end + 2;
        }
        int end = tagEnd(pos);
        if (end < 0) {
            return -1;
        }
        String body = pending.substring(pos + 1, end);
        // Here "!" means a declaration such as DOCTYPE; comments and CDATA were handled above.
        if (body.startsWith("!")) {
            declaration(body.substring(1));
        } else if (body.startsWith("/")) {
            endTag(body.substring(1).trim());
        } else {
            // A '/' before '>' marks an empty element; startTag then also sends its end event.
            boolean empty = body.endsWith("/");
            startTag(empty ? body.substring(0, body.length() - 1) : body, empty);
        }
        return end + 1;
    }

    // The index of the '>' that closes the markup at pos, outside quotes and an internal subset.
    private int tagEnd(int pos) {
        // Skips '>' inside quotes and inside the [...] of a DOCTYPE internal subset, so "<!DOCTYPE
        // r [<!ENTITY e 'x'>]>" ends at its last '>'. Returns -1 when no such '>' is buffered yet.
        char quote = 0;
        int brackets = 0;
        for (int i = pos + 1; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '[') {
                brackets++;
            } else if (c == ']') {
                brackets--;
            } else if (c == '>' && brackets <= 0) {
                return i;
            }
        }
        return -1;
    }

    private boolean startsWith(int pos, String s) {
        // Returns false, not an exception, when fewer than s.length() characters are buffered.
        return pending.length() - pos >= s.length() && pending.substring(pos, pos + s.length()).equals(s);
    }

    private void startTag(String body, boolean empty) {
        int i = 0;
        while (i < body.length() && !Character.isWhitespace(body.charAt(i))) {
            i++;
        }
        String name = body.substring(0, i);
        // A body that starts with whitespace, like "< a>", has no name: error 2, and no node is
        // made.
        if (name.isEmpty()) {
            error(2, "<" + body + ">");
            return;
        }
        XmlNode node = new XmlNode(name);
        while (i < body.length()) {
            while (i < body.length() && Character.isWhitespace(body.charAt(i))) {
                i++;
            }
            int eq = body.indexOf('=', i);
            // Leftover text without '=' ends attribute parsing and is ignored.
            if (i >= body.length() || eq < 0) {
                break;
            }
            String attr = body.substring(i, eq).trim();
            int q = eq + 1;
            while (q < body.length() && Character.isWhitespace(body.charAt(q))) {
                q++;
            }
            // An unquoted or unterminated value is error 3 and drops the remaining attributes, but
            // the element is still created.
            if (q >= body.length() || (body.charAt(q) != '"' && body.charAt(q) != '\'')) {
                error(3, "<" + body + ">");
                break;
            }
            int close = body.indexOf(body.charAt(q), q + 1);
            if (close < 0) {
                error(3, "<" + body + ">");
                break;
            }
            String value = body.substring(q + 1, close);
            // Values are stored as written; a repeated attribute name keeps the last value.
            node.getAttributes().put(attr, value);
            // Only the namespace event gets the decoded URI.
            if ((attr.equals("xmlns") || attr.startsWith("xmlns:")) && handler != null) {
                handler.onNamespace(decode(value));
            }
            i = close + 1;
        }
        current.addChild(node);
        current = node;
        element = node;
        cdataSeen = false;
        if (handler != null) {
            // The start event always has isCDATA false.
            handler.onStartElement(namespaceOf(node), localName(name), name, false);
        }
        if (empty) {
            // Closing with the element's own name means an empty element can never be a mismatch.
            endTag(name);
        }
    }

    private void endTag(String name) {
        if (current == document) {
            error(4, "</" + name + ">");
            return;
        }
        // A mismatched name is reported only when validating or strict. Unless strict makes error
        // throw, the innermost open element is closed whatever the name.
        if (!name.equals(current.getName()) && (validating || strict)) {
            error(5, "</" + name + "> closes <" + current.getName() + ">");
        }
        XmlNode closing = current;
        current = closing.getParent();
        element = closing;
        if (handler != null) {
            // The local name comes from the end tag, the namespace from the node being closed.
            handler.onEndElement(namespaceOf(closing), localName(name), name, cdataSeen);
        }
        // Disposal comes after the event so the handler can still read the element.
        if (!buildTree) {
            closing.dispose();
        }
    }

    private void declaration(String body) {
        // The first word is the keyword, such as DOCTYPE or ENTITY; the rest go to values.
        String[] words = body.trim().split("\\s+");
        // Without a handler, entity declarations are not recorded either, so decode leaves those
        // references as written.
        if (handler == null) {
            return;
        }
        String[] values = new String[words.length - 1];
        System.arraycopy(words, 1, values, 0, values.length);
        handler.onDeclaration(words[0], values);
        Matcher m = ENTITY.matcher(body);
        // find scans the whole body, so each ENTITY in a DOCTYPE internal subset is picked up.
        // Unparsed entities are only reported; parsed ones are also stored, with their values not
        // decoded.
        while (m.find()) {
            if (m.group(4) != null) {
                handler.onUnparsedEntity(m.group(1), m.group(4));
            } else {
                String value = m.group(2) != null ? m.group(2) : m.group(3);
                entities.put(m.group(1), value);
                handler.onEntity(m.group(1), value);
            }
        }
    }

    private void text(String raw) {
        String s = decode(raw);
        // The tree gets the text even when reportText is off.
        current.appendText(s);
        if (reportText && handler != null) {
            handler.onCharacters(s);
        }
    }

    private void error(int number, String input) {
        // In strict mode every error becomes an FtpException. Otherwise the number goes to the
        // handler: 2 is a missing name, 3 a bad attribute value, 4 an end tag with nothing open, 5
        // an end tag for another element.
        if (strict) {
            throw new FtpException(1014, "Invalid XML: " + input);
        }
        if (handler != null) {
            handler.onError(number, input);
        }
    }

    private String namespaceOf(XmlNode node) {
        int colon = node.getName().indexOf(':');
        // "p:x" looks up "xmlns:p"; an unprefixed name, or one starting with ':', looks up
        // "xmlns".
        String attr = colon > 0 ? "xmlns:" + node.getName().substring(0, colon) : "xmlns";
        // Searches the node, then its ancestors, so the nearest declaration wins; returns "" when
        // none has it.
        for (XmlNode n = node; n != null; n = n.getParent()) {
            String uri = n.getAttributes().get(attr);
            if (uri != null) {
                return decode(uri);
            }
        }
        return "";
    }

    private static String localName(String name) {
        // Without a colon indexOf gives -1, so the whole name is returned.
        return name.substring(name.indexOf(':') + 1);
    }

    // Decodes the predefined entities, character references and declared entities.
    private String decode(String s) {
        int amp = s.indexOf('&');
        // With no '&', the input itself is returned.
        if (amp < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int from = 0;
        while (amp >= 0) {
            int semi = s.indexOf(';', amp);
            // An '&' with no ';' after it is copied, with the rest of the string, as written.
            if (semi < 0) {
                break;
            }
            sb.append(s, from, amp);
            String name = s.substring(amp + 1, semi);
            String value;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                // For character references, parseInt throws NumberFormatException on bad digits
                // and Character.toChars throws IllegalArgumentException on an invalid code point.
                value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else {
                switch (name) {
                case "lt":
                    value = "<";
                    break;
                case "gt":
                    value = ">";
                    break;
                case "amp":
                    value = "&";
                    break;
                case "apos":
                    value = "'";
                    break;
                case "quot":
                    value = "\"";
                    break;
                default:
                    // Unknown names stay as written, and a declared value is inserted without
                    // further decoding. Example: "a&lt;&#x41;&z;" with z undeclared gives
                    // "a<A&z;".
                    value = entities.getOrDefault(name, "&" + name + ";");
                }
            }
            sb.append(value);
            from = semi + 1;
            amp = s.indexOf('&', from);
        }
        sb.append(s, from, s.length());
        return sb.toString();
    }
}
