package ca.syberia.field;

/**
 * A value in a triple: a resource or a literal.  Fields compare by their text, so a field read
 * from a file equals the constant with the same text.
 */
public abstract class NmxField {
  /**
   * @return the text of the field
   */
  public abstract String getString();

  /**
   * @return the text of the field, as getString
   */
  @Override
  public String toString() {
    return getString();
  }

  @Override
  public boolean equals (Object other) {
    return (other instanceof NmxField) && getString().equals (((NmxField) other).getString());
  }

  @Override
  public int hashCode() {
    return getString().hashCode();
  }
}
