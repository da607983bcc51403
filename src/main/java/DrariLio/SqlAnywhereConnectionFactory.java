/*
 * Opens SQL Anywhere connections through the driver class that SqlAnywhereDataAccess names.
 */
package DrariLio;

class SqlAnywhereConnectionFactory extends DriverConnectionFactory {

    SqlAnywhereConnectionFactory() {
        super(SqlAnywhereDataAccess.DRIVER_CLASS_NAME);
    }
}
