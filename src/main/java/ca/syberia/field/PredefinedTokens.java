package ca.syberia.field;

/**
 * Resources of the common vocabularies.
 */
public interface PredefinedTokens {
  /** rdf:type */
  public static final NmxField RDF_TYPE = NmxFieldFactory.loadResource ("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
  /** rdf:value */
  public static final NmxField RDF_VALUE = NmxFieldFactory.loadResource ("http://www.w3.org/1999/02/22-rdf-syntax-ns#value");
  /** Dublin Core terms hasPart */
  public static final NmxField DC_HAS_PART = NmxFieldFactory.loadResource ("http://purl.org/dc/terms/hasPart");
  /** Serial number term */
  public static final NmxField NMX_TERMS_SERIALNUMBER = NmxFieldFactory.loadResource ("http://nmx.ca/05/terms/serialNumber");
}
