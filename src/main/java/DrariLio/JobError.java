package DrariLio;

/**
 * An error a job reports to its JobListener, with the code of the error that caused it.
 */
@SuppressWarnings("serial")
class JobError extends FtpException {
    JobError(int code, String message) {
        super(code, message);
    }
}
