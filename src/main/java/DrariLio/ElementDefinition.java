package DrariLio;

/**
 * The definition of a data element in a schema file: type and lengths.
 */
class ElementDefinition {
    private final String type;
    private final int minLength;
    private final int maxLength;

    ElementDefinition(String type, int minLength, int maxLength) {
        this.type = type;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public String getType() {
        return type;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
