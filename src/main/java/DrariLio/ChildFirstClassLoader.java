/*
 * Loads classes child-first. When a security manager is installed it first checks package access.
 * It then returns a class already loaded by this loader, otherwise tries this loader's own URLs.
 * Only when both fail does it fall back to the superclass's parent-based lookup. Each name is
 * handled under its own class-loading lock.
 */
package DrariLio;

import java.net.URL;

final class ChildFirstClassLoader extends BaseClassLoader
{
    ChildFirstClassLoader(URL[] urls, ClassLoader parent)
    {
        super(urls, parent);
    }

    @Override public final Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        SecurityManager security = System.getSecurityManager();

        if (security != null) {
            int i = name.lastIndexOf('.');

            if (i != -1) {
                security.checkPackageAccess(name.substring(0, i));
            }
        }

        synchronized (getClassLoadingLock(name)) {
            Class klass;
            klass = findLoadedClass(name);

            // Look in this loader's own URLs before asking the parent.
            if (klass == null) {
                try {
                    klass = findClass(name);
                } catch (ClassNotFoundException ignored) {
                }
            }

            if (klass == null) {
                // The superclass lookup runs only when neither the loaded-class cache nor this
                // loader's URLs produced the class, and its ClassNotFoundException reaches the
                // caller unchanged.
                klass = super.loadClass(name,resolve);
            }

            return klass;
        }
    }
}
