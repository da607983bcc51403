package DrariLio;

/**
 * A simple data element of a schema: data type, lengths and code list.
 */
class DataElement extends ElementNode {
    private int dataType;
    private int minLength;
    private int maxLength;
    private CodeList codeList;

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public String getTypeName() {
        return SchemaUtils.typeName(dataType);
    }

    /** See SchemaUtils.toDataType: 4 integer, 5 date, 6 time, 7 decimal. */
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setCodeList(CodeList list) {
        codeList = list;
    }

    public boolean isNumeric() {
        return dataType == 4 || dataType == 7;
    }

    public boolean isCodeList() {
        return codeList != null;
    }

    /** True when the element has no code list, the value is empty, or the list holds it. */
    public boolean isAllowedValue(String value) {
        return codeList == null || value == null || value.length() == 0 || codeList.contains(value);
    }

    /** The description of a code of the element's code list, "" when there is none. */
    public String lookupValue(String code) {
        return codeList == null ? "" : codeList.describe(code);
    }
}
