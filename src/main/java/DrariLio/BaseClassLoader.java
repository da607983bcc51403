package DrariLio;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader over the jars and folders of its URLs.
 */
class BaseClassLoader extends URLClassLoader {

	BaseClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
