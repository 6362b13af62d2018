package ca.syberia.rdf;

/**
 * Creates models.
 */
public class RdfModelFactory {
  /**
   * Do not permit construction
   */
  private RdfModelFactory() {}

  /**
   * @param expectedSize number of triples the model is expected to hold
   * @return an empty model
   */
  public static RdfModel load (int expectedSize) {
    return new RdfModel (expectedSize);
  }
}
