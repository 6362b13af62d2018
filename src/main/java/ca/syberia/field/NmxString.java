package ca.syberia.field;

/**
 * A field holding text.
 */
public class NmxString extends NmxField {
  /** The text */
  private final String m_value;

  /**
   * @param value the text
   */
  private NmxString (String value) {
    m_value = value;
  }

  /**
   * @param value the text
   * @return a field holding the text
   */
  public static NmxString get (String value) {
    return new NmxString (value);
  }

  @Override
  public String getString() {
    return m_value;
  }
}
