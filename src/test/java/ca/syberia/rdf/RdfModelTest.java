/*
 * Checks that getObjectWithSubjectPredicate gives null for an empty model and throws
 * MultipleValuesException once one subject and predicate have two objects.
 */
package ca.syberia.rdf;

import static org.junit.Assert.assertNull;

import ca.syberia.field.NmxField;
import ca.syberia.field.NmxFieldFactory;
import ca.syberia.field.NmxString;

import org.junit.Test;

public class RdfModelTest {
  private static final NmxField SUBJECT = NmxFieldFactory.loadResource ("s");
  private static final NmxField PREDICATE = NmxFieldFactory.loadResource ("p");

  @Test(expected = MultipleValuesException.class)
  public void oneObjectAskedOfSeveralThrows() throws Exception {
    RdfModel model = RdfModelFactory.load (2);
    // With no matching triple, the result is null rather than an exception.
    assertNull (model.getObjectWithSubjectPredicate (SUBJECT, PREDICATE));
    model.addTriple (TripleFactory.triple (SUBJECT, PREDICATE, NmxString.get ("a"), true));
    model.addTriple (TripleFactory.triple (SUBJECT, PREDICATE, NmxString.get ("b"), true));
    // Two objects, "a" and "b", share the subject and predicate, so this call must throw.
    model.getObjectWithSubjectPredicate (SUBJECT, PREDICATE);
  }
}
