/*
 * Statement handler whose execute always throws an ErrorFactory error reporting the statement's
 * text as not supported.
 */
package DrariLio;

final class UnsupportedStatement
  extends StatementHandler
{
  @Override
  protected Request execute()
    throws Exception
  {
    throw ErrorFactory.create(new ErrorInfo(393220, ErrorFactory.format("The SQL statement '{0}' is not supported.", new Object[] {statement.getText()})));
  }
}
