package DrariLio;

/**
 * An element reference of a segment or composite definition, as in "[!353;2:2,M,1]":
 * reference type, id, lengths (-1 when not given), requirement and maximum use.
 */
class SchemaElementRef {
    private final String id;
    private final int refType;
    private final int minLength;
    private final int maxLength;
    private final char requirement;
    private final int maxUse;
    private final int position;

    SchemaElementRef(String id, int refType, int minLength, int maxLength, char requirement, int maxUse, int position) {
        this.id = id;
        this.refType = refType;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.requirement = requirement;
        this.maxUse = maxUse;
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public int getRefType() {
        return refType;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public char getRequirement() {
        return requirement;
    }

    public int getMaxUse() {
        return maxUse;
    }

    /** The 1-based position in the definition. */
    public int getPosition() {
        return position;
    }
}
