package DrariLio;

/**
 * A data type: its java.sql.Types code, precision, scale and display size.
 * A data access's type catalogue (JdbcDataAccess.getTypeInfo) describes each of its database's types in one:
 * the name, how a column of it is created, and the largest size it takes. The back ends fill one of two
 * sets of names (precision or maxSize, mappedType or baseDataType, ...); maxPrecision() and baseType()
 * read either.
 */
class DataTypeInfo {

    public int dataType;
    public int precision;
    public int scale;
    public int displaySize;

    public String typeName;
    /** The CREATE TABLE text, with {0}, {1} for the parameters createParams names ("length", "precision, scale"). */
    public String createFormat;
    public String createParams;
    public String defaultPrecision;
    public String defaultScale;
    public int mappedType;
    public int baseDataType;
    public int maxSize;
    public String genericTypeName;
    public String jdbcTypeName;
    public boolean fixedPrecision;
    public boolean paramsOptional;
    public boolean bestMatch;
    public boolean noDefaultParams;
    public String[] aliases;

    public DataTypeInfo() {
    }

    public DataTypeInfo(int dataType, int precision, int scale, int displaySize) {
        this.dataType = dataType;
        this.precision = precision;
        this.scale = scale;
        this.displaySize = displaySize;
    }

    int maxPrecision() {
        return precision != 0 ? precision : maxSize;
    }

    /** The java.sql.Types code a column of this type holds. */
    int baseType() {
        return mappedType != 0 ? mappedType : baseDataType != 0 ? baseDataType : dataType;
    }
}
