package DrariLio;

/**
 * A data type: its java.sql.Types code, precision, scale and display size.
 */
class DataTypeInfo {

    public int dataType;
    public int precision;
    public int scale;
    public int displaySize;

    public DataTypeInfo() {
    }

    public DataTypeInfo(int dataType, int precision, int scale, int displaySize) {
        this.dataType = dataType;
        this.precision = precision;
        this.scale = scale;
        this.displaySize = displaySize;
    }
}
