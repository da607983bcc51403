package DrariLio;

/**
 * The handler that a set of connection settings belongs to.
 */
interface SettingsHandler {
}
