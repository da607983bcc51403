/*
 * Holds one error's code, severity, descriptions, category, source and an enabled flag, with a
 * one-line text form from toString. Code-and-message constructors fill description, while
 * code-and-severity ones fill detail and short description; the nested Builder assembles the
 * code-and-message form.
 */
package DrariLio;

public class ErrorInfo extends BaseMessage {
    private String errorCode       = "";
    private String description     = "";
    private String shortDescription = "";
    private String detail          = "";
    /**
     * These defaults apply unless a setter overrides them; string fields start empty rather than
     * null.
     */
    private String category        = "Communication";
    private String source          = "ebms";
    private String extraInfo       = "";
    private int    severity        = 0;
    private boolean enabled       = true;

    public ErrorInfo() {
        // empty constructor
    }

    /** An error of the driver with its message. */
    public ErrorInfo(String message) {
        this.description = message;
    }

    /** An error of the driver with its code and message. */
    public ErrorInfo(int code, String message) {
        // Numeric codes are kept as decimal text, so 404 becomes "404".
        this.errorCode = String.valueOf(code);
        this.description = message;
    }

    /** An error of the driver with its code and message. */
    public ErrorInfo(ErrorCode code, String message) {
        // Takes the int from ErrorCode; a null code throws NullPointerException.
        this(code.getCode(), message);
    }

    public ErrorInfo(String code, int severity) {
        this(code, severity, "", "");
    }

    /**
     * Description keeps its empty default here, so toString shows only the short description when
     * one is given.
     */
    public ErrorInfo(String code, int severity, String detail, String shortDescription) {
        this.errorCode       = code;
        this.severity        = severity;
        this.detail          = detail;
        this.shortDescription = shortDescription;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public String toString() {
        String sb = "";

        sb += "errorCode: " + this.getErrorCode();
        // Severity is printed as the text SeverityLevels gives for the int, not as the number.
        sb += ", severity: " + SeverityLevels.toText(this.getSeverity());
        // Empty parts are omitted: code 7 with message "timeout" and no short description yields
        // "errorCode: 7, severity: " plus the level text, then ", Description: timeout".
        if (!StringUtils.isEmpty(this.getShortDescription())) {
            sb += ", ShortDescription: ";
            sb += this.getShortDescription();
        }
        if (!StringUtils.isEmpty(this.getDescription())) {
            sb += ", Description: ";
            sb += this.getDescription();
        }
        return sb;
    }

    /** Builds a driver error: message (or a MessageFormat pattern with its arguments) and code. */
    public static class Builder {
        private String message = "";
        /**
         * Stays 0 when code() is never called.
         */
        private int code;

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Overwrites any earlier message() value, and message() overwrites this, since both set
         * the same field.
         */
        public Builder format(String pattern, Object... args) {
            // MessageFormat fills {0}, {1} and so on by position, so ("{0} of {1}", 3, 5) gives "3
            // of 5"; a single quote in the pattern starts quoted text.
            this.message = java.text.MessageFormat.format(pattern, args);
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public ErrorInfo build() {
            return new ErrorInfo(code, message);
        }
    }
}
