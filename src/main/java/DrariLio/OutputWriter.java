package DrariLio;

/**
 * Where a request hosted by a web server writes its response; the embedded engine has none.
 */
interface OutputWriter {
}
