/*
 * Checks that a value holding quotes, a backslash and line breaks survives TurtleWriter and
 * TurtleReader unchanged, and that a line that is not a triple raises ParseException.
 */
package ca.syberia.rdf.turtle;

import static org.junit.Assert.assertEquals;

import ca.syberia.field.NmxField;
import ca.syberia.field.NmxFieldFactory;
import ca.syberia.rdf.RdfModel;
import ca.syberia.rdf.RdfModelFactory;
import ca.syberia.rdf.TripleFactory;

import java.text.ParseException;

import org.junit.Test;

public class TurtleTest {
  @Test
  public void valueWithQuoteBackslashAndLineBreaksReadsBack() throws Exception {
    NmxField subject = NmxFieldFactory.loadResource ("s");
    NmxField predicate = NmxFieldFactory.loadResource ("p");
    String value = "a \"quoted\" \\ value\non two\r\nlines";
    RdfModel model = RdfModelFactory.load (1);
    model.addTriple (TripleFactory.triple (subject, predicate, NmxFieldFactory.loadLiteral (value), true));
    String turtle = new TurtleWriter().getTurtle (model);
    // A single line proves that the line breaks in the value were escaped; a raw break would have
    // split the triple.
    assertEquals (1, turtle.split ("\n").length);
    // Reading the text back must undo every escape and give the original value.
    assertEquals (value, new TurtleReader (turtle).getTriples().getSingleObject (subject, predicate).getString());
  }

  @Test(expected = ParseException.class)
  public void malformedLineThrows() throws Exception {
    // The quote is never closed, so the line does not match the triple pattern.
    new TurtleReader ("<s> <p> \"unterminated .\n").getTriples();
  }
}
