package DrariLio;

/**
 * The data access a SourceLocator serves: the driver's connection.
 */
interface DataAccessType {
}
