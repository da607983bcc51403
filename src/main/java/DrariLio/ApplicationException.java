package DrariLio;

/**
 * Checked exception used by the application.
 */
@SuppressWarnings("serial")
public class ApplicationException extends Exception {

  public ApplicationException() {
  }

  public ApplicationException(String message) {
    super(message);
  }
}
