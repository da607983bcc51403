package DrariLio;

/**
 * The DriverResolver a ConnectionManager resolves names with.
 */
interface ConnectionFactory extends DriverResolver {
}
