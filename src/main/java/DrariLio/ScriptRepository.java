package DrariLio;

import java.util.List;

/**
 * A repository of customized scripts, by name.
 */
interface ScriptRepository {

	String getScript(String name) throws JsonException;

	List<String> listNames() throws JsonException;
}
