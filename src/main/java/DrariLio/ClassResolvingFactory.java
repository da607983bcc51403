package DrariLio;

class ClassResolvingFactory implements DriverResolver {

    private ConnectionFactory delegate;
    private ClassResolver classLoader;

    public ClassResolvingFactory(ConnectionFactory factory) {
        this.delegate = factory;
    }

    public ClassResolvingFactory(ConnectionFactory factory, ClassResolver loader) {
        this.delegate = factory;
        this.classLoader = loader;
    }

    @Override
    public void setProperty(String aURL, String aProp, String aValue)
            throws JsonException {
        // EMPTY... nothing to configure
    }

    @Override
    public ResolvedDriver resolve(String connectionUrl,
            int usageMode) throws JsonException {
        
        if (this.classLoader != null) {
            Class clazz = this.classLoader.loadClass(StringUtils.normalize(connectionUrl));
            if (clazz != null) {
                ResolvedDriver wrapper = new ResolvedDriver();
                wrapper.driverClass = clazz;
                return wrapper;
            }
        }
        
        return delegate.resolve(connectionUrl, usageMode);
    }

}
