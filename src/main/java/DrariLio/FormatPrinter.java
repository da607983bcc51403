/*
 * Appends each printf call's formatted text in call order and returns all of it as one string.
 */
package DrariLio;

/** Collects printf-formatted text. */
class FormatPrinter {

    private final StringBuilder output = new StringBuilder();

    void printf(String format, Object... args) {
        output.append(String.format(format, args));
    }

    String getOutput() {
        return output.toString();
    }
}
