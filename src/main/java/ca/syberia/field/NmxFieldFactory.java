package ca.syberia.field;

/**
 * Creates fields from their text.  Whether a field is written as a resource or as a literal is
 * decided by the triple that holds it.
 */
public class NmxFieldFactory {
  /**
   * Do not permit construction
   */
  private NmxFieldFactory() {}

  /**
   * @param uri identifier of the resource
   * @return field for the resource
   */
  public static NmxField loadResource (String uri) {
    return NmxString.get (uri);
  }

  /**
   * @param value text of the literal
   * @return field for the literal
   */
  public static NmxField loadLiteral (String value) {
    return NmxString.get (value);
  }
}
