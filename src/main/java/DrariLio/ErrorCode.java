package DrariLio;

/**
 * Codes of the driver's errors.
 */
enum ErrorCode {
    // an error in a SQL statement
    SQL(393217);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
