package DrariLio;

/**
 * One item of a mask: how a segment or composite used in one place changes one element.
 * Values not given are -2 (or the char 0).
 */
class SchemaFlags {
    private final char marker;
    private final char status;
    private final int minLength;
    private final int maxLength;
    private final int maxUse;
    private final int compositeIndex;

    SchemaFlags(char marker, char status, int minLength, int maxLength, int maxUse, int compositeIndex) {
        this.marker = marker;
        this.status = status;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.maxUse = maxUse;
        this.compositeIndex = compositeIndex;
    }

    /** '#' or '-' not used, '@' required, '.' unchanged, or 0. */
    public char getMarker() {
        return marker;
    }

    /** 'M' mandatory, 'C' or 'X' conditional, or 0. */
    public char getStatus() {
        return status;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMaxUse() {
        return maxUse;
    }

    /** The mask index for the composite at this place, -2 when none. */
    public int getCompositeIndex() {
        return compositeIndex;
    }
}
