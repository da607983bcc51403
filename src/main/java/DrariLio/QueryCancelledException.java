/*
 * Checked exception whose toString is always "Query cancelled".
 */
package DrariLio;

public class QueryCancelledException extends Exception
{
    @Override
    public String toString()
    {
        return "Query cancelled";
    }
}
