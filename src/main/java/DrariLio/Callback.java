package DrariLio;

/** Marks a callback interface. */
interface Callback {
}
