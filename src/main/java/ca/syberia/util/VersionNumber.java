package ca.syberia.util;

/**
 * A dotted version number such as 1.2.3.
 */
public class VersionNumber {
  /** Separator between the parts of the number */
  private static final String DOT = ".";
  /** Parts of the number, most significant first */
  private final int[] m_parts;

  /**
   * @param version dotted version number, such as 1.2.3
   * @throws NumberFormatException a part is not a number
   */
  public VersionNumber (String version) {
    String[] parts = version.split ("\\.", -1);
    m_parts = new int[parts.length];
    for (int i = 0; i < parts.length; i++)
      m_parts[i] = Integer.parseInt (parts[i]);
  }

  /**
   * @return the dotted version number
   */
  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < m_parts.length; i++) {
      if (i > 0)
        result.append (DOT);
      result.append (m_parts[i]);
    }
    return result.toString();
  }
}
