/*
 * Registers DEFAULT_KEYWORD with the Keywords base, passing 4 as its second argument.
 */
package DrariLio;

class DefaultFunction extends Keywords {
  public DefaultFunction() {
    super(DEFAULT_KEYWORD, 4);
  }
}
