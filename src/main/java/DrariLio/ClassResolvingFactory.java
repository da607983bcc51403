/*
 * Resolves a driver for a connection URL, first by loading a class through the optional class
 * resolver and otherwise by handing the call to the wrapped factory.
 */
package DrariLio;

class ClassResolvingFactory implements DriverResolver {

    private ConnectionFactory delegate;
    private ClassResolver classResolver;

    public ClassResolvingFactory(ConnectionFactory factory) {
        this.delegate = factory;
    }

    public ClassResolvingFactory(ConnectionFactory factory, ClassResolver classResolver) {
        this.delegate = factory;
        this.classResolver = classResolver;
    }

    @Override
    public void setProperty(String aURL, String aProp, String aValue)
            throws JsonException {
        // EMPTY... nothing to configure
    }

    @Override
    public ResolvedDriver resolve(String connectionUrl,
            int usageMode) throws JsonException {
        
        // The one-argument constructor sets no resolver, so every call then goes to the delegate.
        if (this.classResolver != null) {
            Class clazz = this.classResolver.loadClass(StringUtils.normalize(connectionUrl));
            if (clazz != null) {
                // Only the driver class is filled in on this result.
                ResolvedDriver wrapper = new ResolvedDriver();
                wrapper.driverClass = clazz;
                return wrapper;
            }
        }
        
        return delegate.resolve(connectionUrl, usageMode);
    }

}
