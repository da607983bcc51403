package DrariLio;

/**
 * Gives the locator that prepares requests on a connection.
 */
class LocatorFactory {

    private final DriverConnection connection;

    LocatorFactory(DriverConnection connection) {
        this.connection = connection;
    }

    LocatorBase getLocator() {
        return new LocatorBase(connection);
    }
}
