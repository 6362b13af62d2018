package ca.syberia.rdf;

import ca.syberia.field.NmxField;

/**
 * A statement: subject, predicate and object.  The object is either a value or the name of a
 * node.
 */
public class Triple {
  /** Subject of the statement */
  private final NmxField m_subject;
  /** Predicate of the statement */
  private final NmxField m_predicate;
  /** Object of the statement */
  private final NmxField m_object;
  /** True if the object is a value, false if it names a node */
  private final boolean m_objectIsValue;

  /**
   * @param subject subject of the statement
   * @param predicate predicate of the statement
   * @param object object of the statement
   * @param objectIsValue true if the object is a value, false if it names a node
   */
  Triple (NmxField subject, NmxField predicate, NmxField object, boolean objectIsValue) {
    m_subject = subject;
    m_predicate = predicate;
    m_object = object;
    m_objectIsValue = objectIsValue;
  }

  /**
   * @return subject of the statement
   */
  public NmxField getSubject() {
    return m_subject;
  }

  /**
   * @return predicate of the statement
   */
  public NmxField getPredicate() {
    return m_predicate;
  }

  /**
   * @return object of the statement
   */
  public NmxField getObject() {
    return m_object;
  }

  /**
   * @return true if the object is a value, false if it names a node
   */
  public boolean isObjectValue() {
    return m_objectIsValue;
  }
}
