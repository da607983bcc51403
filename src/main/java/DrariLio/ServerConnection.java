package DrariLio;

/**
 * A connection that holds server variables (SystemVariables) and is told of each change.
 */
interface ServerConnection {

    void variableChanged(String name, String value);
}
