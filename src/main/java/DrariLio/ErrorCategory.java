package DrariLio;

/**
 * The part of the program an error comes from; ErrorFactory names it as the error's source.
 */
enum ErrorCategory {
	CLUSTER, CORE,
	RSB
}
