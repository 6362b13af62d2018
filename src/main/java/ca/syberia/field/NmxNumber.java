package ca.syberia.field;

/**
 * A field holding a whole number.  Its text is the number in decimal.
 */
public class NmxNumber extends NmxField {
  /** The number */
  private final int m_value;

  /**
   * @param value the number
   */
  private NmxNumber (int value) {
    m_value = value;
  }

  /**
   * @param value the number
   * @return a field holding the number
   */
  public static NmxNumber get (int value) {
    return new NmxNumber (value);
  }

  @Override
  public String getString() {
    return Integer.toString (m_value);
  }
}
