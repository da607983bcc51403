/*
 * Three propagation modes whose declaration order fixes their ordinals.
 */
package DrariLio;

enum PropagationMode {
	Inactive,
	ValuePropagation,
	Optimized,
}
