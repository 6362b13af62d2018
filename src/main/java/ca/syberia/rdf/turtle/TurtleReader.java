package ca.syberia.rdf.turtle;

import ca.syberia.field.NmxFieldFactory;
import ca.syberia.rdf.RdfModel;
import ca.syberia.rdf.RdfModelFactory;
import ca.syberia.rdf.TripleFactory;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Turtle that <code>TurtleWriter</code> writes: one triple a line, blank lines skipped.
 */
public class TurtleReader {
  /** A triple: node, node, then a node or a quoted value, and a closing dot */
  private static final Pattern TRIPLE = Pattern.compile (
    "<([^>]*)>\\s+<([^>]*)>\\s+(?:<([^>]*)>|\"((?:[^\"\\\\]|\\\\[\\\\\"nr])*)\")\\s*\\.");
  /** Text to be read */
  private final String m_turtle;

  /**
   * @param turtle text to be read
   */
  public TurtleReader (String turtle) {
    m_turtle = turtle;
  }

  /**
   * @return the triples read
   * @throws ParseException a line is not a triple; the offset is the line's index
   */
  public RdfModel getTriples() 
    throws ParseException {
    String[] lines = m_turtle.split ("\n");
    RdfModel model = RdfModelFactory.load (lines.length);
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i].trim();
      if (line.length() == 0)
        continue;
      Matcher matcher = TRIPLE.matcher (line);
      if (!matcher.matches())
        throw new ParseException ("Not a triple: " + line, i);
      boolean objectIsValue = matcher.group (3) == null;
      model.addTriple (TripleFactory.triple (NmxFieldFactory.loadResource (matcher.group (1)),
                                             NmxFieldFactory.loadResource (matcher.group (2)),
                                             objectIsValue ? NmxFieldFactory.loadLiteral (unescape (matcher.group (4)))
                                                           : NmxFieldFactory.loadResource (matcher.group (3)),
                                             objectIsValue));
    }
    return model;
  }

  /**
   * @param value quoted value as written
   * @return the value with its escapes undone
   */
  private static String unescape (String value) {
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt (i);
      if (c == '\\') {
        c = value.charAt (++i);
        c = (c == 'n') ? '\n' : (c == 'r') ? '\r' : c;
      }
      result.append (c);
    }
    return result.toString();
  }
}
