package ca.syberia.rdf.turtle;

import ca.syberia.field.NmxField;
import ca.syberia.rdf.RdfModel;
import ca.syberia.rdf.Triple;

/**
 * Writes a model as Turtle, one triple a line.  Nodes are written in angle brackets and values in
 * quotes, with backslash, quote and line breaks escaped.  Every line ends with "\n".
 */
public class TurtleWriter {
  /**
   * @param model triples to write
   * @return the triples in Turtle
   */
  public String getTurtle (RdfModel model) {
    StringBuffer turtle = new StringBuffer();
    for (Triple triple : model.getTriples()) {
      appendNode (turtle, triple.getSubject());
      turtle.append (' ');
      appendNode (turtle, triple.getPredicate());
      turtle.append (' ');
      if (triple.isObjectValue())
        appendValue (turtle, triple.getObject());
      else
        appendNode (turtle, triple.getObject());
      turtle.append (" .\n");
    }
    return turtle.toString();
  }

  /**
   * @param turtle text being written
   * @param node field naming a node
   */
  private void appendNode (StringBuffer turtle, NmxField node) {
    turtle.append ('<').append (node.getString()).append ('>');
  }

  /**
   * @param turtle text being written
   * @param value field holding a value
   */
  private void appendValue (StringBuffer turtle, NmxField value) {
    turtle.append ('"');
    for (char c : value.getString().toCharArray()) {
      if (c == '\\' || c == '"')
        turtle.append ('\\').append (c);
      else if (c == '\n')
        turtle.append ("\\n");
      else if (c == '\r')
        turtle.append ("\\r");
      else
        turtle.append (c);
    }
    turtle.append ('"');
  }
}
