package DrariLio;

/**
 * The project's general checked exception: a message and the name of the part that raised it.
 */
@SuppressWarnings("serial")
public class JsonException extends ProviderException {

    private final String source;

    public JsonException(String source, String message) {
        super(message);
        this.source = source;
    }

    public JsonException(String source, String message, Throwable cause) {
        super(message, cause);
        this.source = source;
    }

    /** The name of the part (function, data access, file) that raised the error. */
    public String getSource() {
        return source;
    }
}
