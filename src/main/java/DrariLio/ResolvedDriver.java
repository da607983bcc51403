package DrariLio;

/**
 * The class a DriverResolver found.
 */
class ResolvedDriver {
	Class driverClass;
}
