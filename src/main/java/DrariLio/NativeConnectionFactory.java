package DrariLio;

import java.io.File;
import java.net.URL;

/**
 * Resolves a name to the Java class of that name: from the jars of the library folder first (a
 * ChildFirstClassLoader, kept in the resource cache), else from the driver's own class path.
 */
class NativeConnectionFactory implements ConnectionFactory {

	private final String libraryPath;
	private final ResourceCache cache;

	NativeConnectionFactory(String libraryPath, ResourceCache cache) {
		this.libraryPath = libraryPath;
		this.cache = cache;
	}

	@Override
	public void setProperty(String url, String property, String value) {
		// nothing to configure
	}

	@Override
	public ResolvedDriver resolve(String url, int usageMode) throws JsonException {
		ClassLoader loader = getClass().getClassLoader();
		if (!StringUtils.isEmpty(libraryPath))
			loader = (ClassLoader) cache.computeIfAbsent("classloader:" + libraryPath, k -> new ChildFirstClassLoader(jars(libraryPath), getClass().getClassLoader()));
		ResolvedDriver driver = new ResolvedDriver();
		try {
			driver.driverClass = Class.forName(url, false, loader);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new JsonException("ConnectionFactory", "No class is named " + url + ".");
		}
		return driver;
	}

	private static URL[] jars(String folder) {
		String[] paths = StringUtils.listFiles(folder, "*.jar");
		URL[] urls = new URL[paths.length];
		try {
			for (int i = 0; i < paths.length; i++)
				urls[i] = new File(paths[i]).toURI().toURL();
		} catch (java.net.MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		return urls;
	}
}
