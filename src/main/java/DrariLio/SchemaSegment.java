package DrariLio;

/**
 * A segment reference of a schema file's message, as in "[!BEG*1,M,1]": reference type, name,
 * mask (code list) index, requirement and maximum use, with its position in the message.
 */
class SchemaSegment {
    private final String name;
    private final int refType;
    private final int codeListIndex;
    private final char requirement;
    private final int maxUse;
    private final int position;

    SchemaSegment(String name, int refType, int codeListIndex, char requirement, int maxUse, int position) {
        this.name = name;
        this.refType = refType;
        this.codeListIndex = codeListIndex;
        this.requirement = requirement;
        this.maxUse = maxUse;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    /** The marker before the name as a char code ('!' 33, '.' 46), 0 when there is none. */
    public int getRefType() {
        return refType;
    }

    public int getCodeListIndex() {
        return codeListIndex;
    }

    public char getRequirement() {
        return requirement;
    }

    public int getMaxUse() {
        return maxUse;
    }

    public int getOrdinal() {
        return position;
    }

    public int getPosition() {
        return position;
    }
}
