/*
 * String constants used as configuration keys; each value is its constant's name in lowercase with
 * underscores removed.
 */
package DrariLio;

class ConfigKeys {
	public static final String PATH = "path";
	public static final String FILE_PATH = "filepath";
	public static final String APP_PATH = "apppath";
	public static final String IS_FOUND = "isfound";
}
