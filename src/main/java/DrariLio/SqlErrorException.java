/*
 * Driver error created with code 9 and no cause, which converts to a SQLException carrying its
 * message, SQL state and vendor code 0.
 */
package DrariLio;

import java.sql.SQLException;

public class SqlErrorException extends DriverError
{
    public SqlErrorException(String message, String context, String detail)
    {
        super(9,message,context,detail,null);
    }

    @Override
    public SQLException toSQLException()
    {
        return new SQLException(getMessage(), getSqlState(), 0);
    }
}
