package DrariLio;

import java.io.InputStream;

/** Base of the project's filtering input streams. */
abstract class BaseInputStream extends InputStream {
}
