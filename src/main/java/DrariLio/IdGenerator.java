package DrariLio;

import java.util.UUID;

class IdGenerator {

  /**
   * Returns a new ID String.
   * 
   * @return A new ID String.
   */
  public static String generate() {
    return Integer.toHexString(UUID.randomUUID().hashCode());
  }
}
