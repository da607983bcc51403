package DrariLio;

/**
 * The separators of an EDI interchange. A zero char means "none".
 */
class Delimiters {
    private char componentSeparator;
    private char elementSeparator;
    private char firstElementSeparator;
    private char releaseChar;
    private char repetitionSeparator;
    private char segmentTerminator;
    private char decimalMark;

    public void copyFrom(Delimiters other) {
        componentSeparator = other.componentSeparator;
        elementSeparator = other.elementSeparator;
        firstElementSeparator = other.firstElementSeparator;
        releaseChar = other.releaseChar;
        repetitionSeparator = other.repetitionSeparator;
        segmentTerminator = other.segmentTerminator;
        decimalMark = other.decimalMark;
    }

    /** True while no separator is set, that is while the format's own standard ones apply. */
    public boolean isStandard() {
        return componentSeparator == 0 && elementSeparator == 0 && segmentTerminator == 0;
    }

    public char getComponentSeparator() {
        return componentSeparator;
    }

    public void setComponentSeparator(char c) {
        componentSeparator = c;
    }

    public char getElementSeparator() {
        return elementSeparator;
    }

    public void setElementSeparator(char c) {
        elementSeparator = c;
    }

    /** The separator between the segment tag and its first element, 0 when it is the element separator. */
    public char getFirstElementSeparator() {
        return firstElementSeparator;
    }

    public void setFirstElementSeparator(char c) {
        firstElementSeparator = c;
    }

    public char getReleaseChar() {
        return releaseChar;
    }

    public void setReleaseChar(char c) {
        releaseChar = c;
    }

    public char getRepetitionSeparator() {
        return repetitionSeparator;
    }

    public void setRepetitionSeparator(char c) {
        repetitionSeparator = c;
    }

    public char getSegmentTerminator() {
        return segmentTerminator;
    }

    public void setSegmentTerminator(char c) {
        segmentTerminator = c;
    }

    public char getDecimalMark() {
        return decimalMark;
    }

    public void setDecimalMark(char c) {
        decimalMark = c;
    }
}
