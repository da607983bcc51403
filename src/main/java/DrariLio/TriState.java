package DrariLio;

/**
 * Enumerates tri-state values.
 */
public enum TriState {
  /**
   * Represents {@code true}.
   */
  TRUE,
  /**
   * Represents {@code false}.
   */
  FALSE,
  /**
   * Default value.
   */
  DEFAULT
}
