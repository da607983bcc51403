package DrariLio;

import java.sql.Types;

/**
 * The precision, scale and display size of a data type.
 */
class TypeMapper {

    /**
     * {precision, scale, display size} of a java.sql.Types type; a given precision, scale or length wins. The
     * metadata of a source that has its own type table may be given; HBase has none.
     */
    public static int[] resolve(Object metadata, int type, Integer precision, Integer scale, Integer length,
            boolean unsigned) {
        int p, s = 0, d;
        switch (type) {
            case Types.TINYINT: p = 3; d = 4; break;
            case Types.SMALLINT: p = 5; d = 6; break;
            case Types.INTEGER: p = 10; d = unsigned ? 10 : 11; break;
            case Types.BIGINT: p = unsigned ? 20 : 19; d = 20; break;
            case Types.REAL: p = 7; d = 14; break;
            case Types.FLOAT:
            case Types.DOUBLE: p = 15; d = 24; break;
            case Types.NUMERIC:
            case Types.DECIMAL: p = 38; s = 4; d = 40; break;
            case Types.BIT:
            case Types.BOOLEAN: p = 1; d = 5; break;
            case Types.DATE: p = 10; d = 10; break;
            case Types.TIME: p = 8; d = 8; break;
            case Types.TIMESTAMP: p = 23; s = 3; d = 23; break;
            default: p = 255; d = 255; break;
        }
        if (precision != null) {
            p = precision;
        }
        if (scale != null) {
            s = scale;
        }
        if (length != null) {
            d = length;
        }
        return new int[] { p, s, d };
    }
}
