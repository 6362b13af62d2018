package ca.syberia.rdf;

/**
 * Thrown where a single value was asked for and several were found.
 */
public class MultipleValuesException extends Exception {
  /**
   * @param message what was asked for
   */
  public MultipleValuesException (String message) {
    super (message);
  }
}
