package DrariLio;

import java.sql.SQLException;

public abstract class DriverError extends JsonException
{
    public static final int ERROR_CLASS_1 = 1;
    public static final int ERROR_CLASS_2 = 2;
    public static final int ERROR_CLASS_3 = 3;
    public static final int ERROR_CLASS_4 = 4;
    public static final int ERROR_CLASS_5 = 5;
    public static final int ERROR_CLASS_6 = 6;
    public static final int ERROR_CLASS_7 = 7;
    public static final int ERROR_CLASS_8 = 8;
    public static final int ERROR_CLASS_9 = 9;
    public static final int ERROR_CLASS_10 = 10;

    // The error code.
    protected int errorCode = 0;

    // The SQLState, if any.
    protected String sqlState;

    /**
     * Initializes a new instance of <code>DriverError</code> with the
     * specified error code and detail message.
     */
    public DriverError(int code, String message, String source)
    {
        super(source, message);
        this.errorCode = code;
    }

    /**
     * Initializes a new instance of <code>DriverError</code> with the
     * specified error code, SQLState, detail message and causing exception.
     */
    public DriverError(int error, String sqlState, String message, String source, Throwable cause)
    {
        super(source, message, cause);
        this.errorCode = error;
        this.sqlState = sqlState;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getSqlState()
    {
        return sqlState;
    }

    public abstract SQLException toSQLException();

    @Override
    public String toString()
    {
        String errorCodeStr;

        if (!StringUtils.isEmpty(sqlState))
        {
            errorCodeStr = "SQLState " + sqlState + ": " + getMessage();
        }
        else
            errorCodeStr = "Class " + errorCode + " error: " + getMessage();
        return errorCodeStr;
    }
}
