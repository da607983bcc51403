package DrariLio;

/**
 * What an operation (BaseTask) runs on. Minimal part written for ClassRegistry to compile; the SQL
 * engine's Request (the rows of a query) takes its place.
 */
interface Request {
}
