package ca.syberia.rdf;

import ca.syberia.field.NmxField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A set of triples, kept in the order they were added, with lookups by subject, predicate and
 * object.
 */
public class RdfModel {
  /** The triples */
  private final List<Triple> m_triples;

  /**
   * @param expectedSize number of triples the model is expected to hold
   */
  RdfModel (int expectedSize) {
    m_triples = new ArrayList<Triple> (expectedSize);
  }

  /**
   * @param triple triple to add
   */
  public void addTriple (Triple triple) {
    m_triples.add (triple);
  }

  /**
   * @param triples triples to add
   */
  public void addTriples (Collection<Triple> triples) {
    m_triples.addAll (triples);
  }

  /**
   * @return the triples, in the order they were added
   */
  public List<Triple> getTriples() {
    return m_triples;
  }

  /**
   * @param predicate predicate to match
   * @param object object to match
   * @return subjects of the triples with that predicate and object
   */
  public Collection<NmxField> getSubjectsWithPredicateObject (NmxField predicate, NmxField object) {
    Collection<NmxField> result = new ArrayList<NmxField>();
    for (Triple triple : m_triples) {
      if (triple.getPredicate().equals (predicate) && triple.getObject().equals (object))
        result.add (triple.getSubject());
    }
    return result;
  }

  /**
   * @param subject subject to match
   * @param predicate predicate to match
   * @return objects of the triples with that subject and predicate
   */
  public Collection<NmxField> getObjectsWithSubjectPredicate (NmxField subject, NmxField predicate) {
    Collection<NmxField> result = new ArrayList<NmxField>();
    for (Triple triple : m_triples) {
      if (triple.getSubject().equals (subject) && triple.getPredicate().equals (predicate))
        result.add (triple.getObject());
    }
    return result;
  }

  /**
   * @param subject subject to match
   * @param predicate predicate to match
   * @return the one object with that subject and predicate, or null if there is none
   * @throws MultipleValuesException there are several
   */
  public NmxField getObjectWithSubjectPredicate (NmxField subject, NmxField predicate)
    throws MultipleValuesException {
    Collection<NmxField> objects = getObjectsWithSubjectPredicate (subject, predicate);
    if (objects.size() > 1)
      throw new MultipleValuesException ("Multiple objects for " + subject + " " + predicate);
    return objects.isEmpty() ? null : objects.iterator().next();
  }

  /**
   * As getObjectWithSubjectPredicate, for where a single object is certain.
   * @param subject subject to match
   * @param predicate predicate to match
   * @return the one object with that subject and predicate, or null if there is none
   * @throws IllegalStateException there are several
   */
  public NmxField getSingleObject (NmxField subject, NmxField predicate) {
    try {
      return getObjectWithSubjectPredicate (subject, predicate);
    } catch (MultipleValuesException ex) {
      throw new IllegalStateException (ex.getMessage(), ex);
    }
  }
}
