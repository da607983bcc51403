package DrariLio;

/**
 * The project's general unchecked exception: a numeric code and a message.
 */
@SuppressWarnings("serial")
public class FtpException extends RuntimeException {

    private final int code;

    public FtpException(String message) {
        this(0, message);
    }

    public FtpException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** Wraps a cause, keeping its code (when it is an FtpException) and its message. */
    public FtpException(Throwable cause) {
        super(messageOf(cause), cause);
        this.code = codeOf(cause);
    }

    public FtpException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The code of an FtpException, 0 for any other exception. */
    public static int codeOf(Throwable e) {
        return e instanceof FtpException ? ((FtpException) e).getCode() : 0;
    }

    /** The message of an exception, or its class name when it has none. */
    public static String messageOf(Throwable e) {
        String message = e.getMessage();
        return message != null ? message : e.getClass().getName();
    }

    /** The message, followed by the cause's message when the cause tells something more. */
    public static String getDetails(Throwable e) {
        String message = messageOf(e);
        Throwable cause = e.getCause();
        if (cause != null && cause != e) {
            String causeMessage = messageOf(cause);
            if (!message.contains(causeMessage))
                message += ": " + causeMessage;
        }
        return message;
    }

    public static String describe(Throwable e) {
        return messageOf(e);
    }
}
