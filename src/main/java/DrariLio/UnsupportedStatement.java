package DrariLio;

final class UnsupportedStatement
  extends StatementHandler
{
  @Override
  protected Request execute()
    throws Exception
  {
    throw ErrorFactory.create(ErrorMessage.format("The SQL statement '{0}' is not supported.", statement.getText()).withCode(393220).build());
  }
}
