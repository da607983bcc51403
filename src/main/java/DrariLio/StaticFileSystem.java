package DrariLio;

import java.util.List;

/**
 * A file system that holds the scripts instead of the Location folder.
 */
interface StaticFileSystem {

	/** The text of the script, or null; decode: whether stored text is decoded first. */
	String readScript(String name, boolean decode) throws JsonException;

	List<String> listNames() throws JsonException;
}
