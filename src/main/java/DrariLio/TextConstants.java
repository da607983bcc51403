package DrariLio;

import java.io.File;

/**
 * Shared byte and string constants for text handling, plus the platform line separator and a short
 * JDK label, both read from system properties.
 */
public class TextConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final char[] EMPTY_CHARS = new char[0];

    public static final byte[] CR_BYTES = {0x0D};
    public static final byte[] LF_BYTES = {0x0A};
    public static final byte[] SPACE_BYTES = {0x20};
    public static final byte[] TAB_BYTES = {0x09};
    
    public static final byte[] CRLF_BYTES = {0x0D, 0x0A};
    public static final byte[] DOUBLE_CRLF_BYTES = {0x0D, 0x0A, 0x0D, 0x0A};

    public static final String FILE_SEPARATOR = File.separator;
    /**
     * Declared before LINE_SEPARATOR_BYTES, which is built from it during static initialization.
     */
    public static final String LINE_SEPARATOR = lineSeparator();
    public static final byte[] LINE_SEPARATOR_BYTES = ByteStrings.toBytes(LINE_SEPARATOR);
    public static final String JDK_VERSION = jdkVersion();

    public static String lineSeparator(){
        return System.getProperty("line.separator", "\r\n");
    }
    
    public static String jdkVersion(){
        // A leading 1. is stripped, so the default 1.1 gives JDK1, while a value without that
        // prefix is kept whole.
        return "JDK" + System.getProperty("java.version", "1.1").replaceFirst("^1\\.", "");
    }
}
