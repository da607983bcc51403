/*
 * Passes "DataAccess" as the first JsonException argument, with the caller's message.
 */
package DrariLio;

@SuppressWarnings("serial")
public class OperationNotSupportedException extends JsonException {

    public OperationNotSupportedException(String message) {
        super("DataAccess", message);
    }
}
