package ca.syberia.rdf;

import ca.syberia.field.NmxField;

/**
 * Creates triples.
 */
public class TripleFactory {
  /**
   * Do not permit construction
   */
  private TripleFactory() {}

  /**
   * @param subject subject of the statement
   * @param predicate predicate of the statement
   * @param object object of the statement
   * @param objectIsValue true if the object is a value, false if it names a node
   * @return the triple
   */
  public static Triple triple (NmxField subject, NmxField predicate, NmxField object, boolean objectIsValue) {
    return new Triple (subject, predicate, object, objectIsValue);
  }
}
