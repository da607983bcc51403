package DrariLio;

/**
 * Picks a code list for an element where it is used in a given place: message, segment,
 * segment position, element position and component position ("*" or 0 match any).
 */
class CodeEntry {
    private final String message;
    private final String segment;
    private final int position;
    private final int column;
    private final int component;
    private final String codeListId;

    CodeEntry(String message, String segment, int position, int column, int component, String codeListId) {
        this.message = message;
        this.segment = segment;
        this.position = position;
        this.column = column;
        this.component = component;
        this.codeListId = codeListId;
    }

    public boolean matches(String msg, String seg, int pos, int col, int pos2) {
        return (message.equals("*") || message.equals(msg)) && (segment.equals("*") || segment.equals(seg))
                && (position == 0 || position == pos) && (column == 0 || column == col)
                && (component == 0 || component == pos2);
    }

    public String getCodeListId() {
        return codeListId;
    }
}
