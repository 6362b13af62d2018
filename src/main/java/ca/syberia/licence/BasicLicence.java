package ca.syberia.licence;

import ca.syberia.crypto.DigitalSignatureFile;
import ca.syberia.crypto.PublicKeyCryptography;
import ca.syberia.crypto.SignatureConstants;
import ca.syberia.field.NmxField;
import ca.syberia.field.NmxFieldFactory;
import ca.syberia.field.NmxNumber;
import ca.syberia.field.NmxString;
import ca.syberia.field.PredefinedTokens;
import ca.syberia.rdf.MultipleValuesException;
import ca.syberia.rdf.RdfModel;
import ca.syberia.rdf.RdfModelFactory;
import ca.syberia.rdf.TripleFactory;
import ca.syberia.rdf.turtle.TurtleReader;
import ca.syberia.rdf.turtle.TurtleWriter;
import ca.syberia.util.VersionNumber;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * This class is the basic implementation for a <code>Licence</code>.
 * This implementation supports serializing to and from signed RDF files.
 */
public class BasicLicence implements Licence {
  /** Feature indicator */
  public static final String KEY_FEATURE = "Feature:";
  /** Product name indicator */
  public static final String KEY_PRODUCTNAME = "ProductName:";
  /** Separator */
  private static final String SLASH = "/";
  /** Resource identifier for the disable term */
  private static final NmxField URI_DISABLE = NmxFieldFactory.loadResource ("http://nmx.ca/05/terms/disable");
  /** Resource identifier for the enable term */
  private static final NmxField URI_ENABLE = NmxFieldFactory.loadResource ("http://nmx.ca/05/terms/enable");
  /** Resource identifier for the licence type */
  private static final NmxField URI_TYPES_LICENCE =  NmxFieldFactory.loadResource ("http://nmx.ca/08/types/licence");
  /** Resource identifier for the creation date term */
  private static final NmxField URI_DATE = NmxFieldFactory.loadResource ("http://purl.org/dc/elements/1.1/date");
  /** Resource identifier for the expiration date term */
  private static final NmxField URI_EXPIRATION_DATE = NmxFieldFactory.loadResource ("http://purl.org/dc/elements/1.1/expirationDate");
  /** Resource identifier for the enforcement date term */
  private static final NmxField URI_ENFORCEMENT_DATE = NmxFieldFactory.loadResource ("http://purl.org/dc/elements/1.1/enforcementDate");
  /** Resource identifier for the support expiration date term */
  private static final NmxField URI_SUPPORT_EXPIRATION_DATE = NmxFieldFactory.loadResource ("http://nmx.ca/08/terms/supportExpirationDate");
  /** Resource identifier for the licence owner term */
  private static final NmxField URI_LICENCE_OWNER = NmxFieldFactory.loadResource ("http://nmx.ca/08/terms/licenceOwner");
  /** Resource identifier for the version term */
  private static final NmxField URI_VERSION_NUMBER = NmxFieldFactory.loadResource ("http://nmx.ca/05/terms/versionNumber");
  /** Resource identifier for the licence type term */
  private static final NmxField URI_TYPE = PredefinedTokens.RDF_TYPE;
  /** Resource identifier for the serial number term */
  private static final NmxField URI_SERIAL_NUMBER = PredefinedTokens.NMX_TERMS_SERIALNUMBER;
  /** Resource identifier for the product name term */
  private static final NmxField URI_PRODUCT_NAME = NmxFieldFactory.loadResource ("http://nmx.ca/05/terms/productName");
  /** Public key in hex form */
  private static final String PUBLIC_KEY = "30819e300b06092a864886f70d01010103818e0030818a0281810095af249cd172684e3cdaeee0a028dc84bcc340822a5c501a91948884ad3c5eb77679a871726bb5a7b6fd9dc65ec451d9044877f2c8977a6cba8746b843655fd73628900877dad8f0f52639d3057706a99af8910593208b5a0d3015dfa7be2cdddac58585c32772cca11cdad31c3d83b8ba9ab439313f563cc98a44938b23bddb02045e32f55b";
  /** Public key */
  private static final PublicKey m_publicKey = PublicKeyCryptography.createPublicKey (PUBLIC_KEY);
  /** Prefix to any RDF that holds feture specific information */
  private static final String FEATURE_CONFIG = "featureConfig";
  /** Date format for licence date and support expires, enforcement date, and expiration date */
  private static final String DATE_FORMAT = "yyyy/MM/dd";
  /** Formatter for those dates */
  private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat (DATE_FORMAT);
  /** Set of mandatory predicates */
  private static final Set<NmxField> MANDATORY_PROPERTIES = new HashSet<NmxField>();

  /** 
   * date of licence, this will be written to RDF output
   */
  private Date m_creationDate = new Date();
  /** The name of the product */
  private final NmxField m_productName;
  /** The licence owner */
  private final NmxField m_licenceOwner;
  /** The serial number of the product subject to the licence */
  private final int m_serialNumber;
  /** Version number for which licence is valid */
  private final VersionNumber m_versionNumber;
  /** Date support expires */
  private final Date m_supportExpirationDate;
  /** Triples parsed from file */
  private RdfModel m_triples;
  /** 
   * NmxField identifying the subject of the licence in the triples parsed from file
   */
  private NmxField m_triplesSubject;
  /** Private key used for signing the licence */
  private PrivateKey m_privateKey;

  // Features that may be used by product
  /** Date which enforcement starts */
  private Date m_enforcementDate;
  /** Date when the licence expires */
  private Date m_licenceExpirationDate;

  /** List of user selectable features that can be enabled and disabled */
  private final Map<String,Boolean> m_features = new HashMap<String,Boolean>();

  /** Data sequences and their configuration data */
  private final Map<String,String> m_featureConfig = new HashMap<String,String>();
  /** Subject of the triples represented by this object */
  private NmxField m_subject;

  static {
    // getValueFromTriples throws for a missing value only when the predicate is in this set. The
    // enforcement and expiration dates are left out, so they are optional.
    MANDATORY_PROPERTIES.add (URI_TYPE);
    MANDATORY_PROPERTIES.add (URI_DATE);
    MANDATORY_PROPERTIES.add (URI_PRODUCT_NAME);
    MANDATORY_PROPERTIES.add (URI_SERIAL_NUMBER);
    MANDATORY_PROPERTIES.add (URI_LICENCE_OWNER);
    MANDATORY_PROPERTIES.add (URI_VERSION_NUMBER);
    MANDATORY_PROPERTIES.add (URI_SUPPORT_EXPIRATION_DATE);

    //force all dates to be in GMT
    DATE_FORMATTER.setTimeZone (TimeZone.getTimeZone ("GMT"));
  }

  /**
   * This is for splitting out the constructor that needs the private
   * key for signing from the more public constructor only providing
   * a public interface -- thus the package visibility
   * @param privateKey private key for signing file
   * @param productName NmxField identify the product that the licence is valid for
   * @param serialNumber serial number of the product the licence is valid for
   * @param licenceOwner name of licence owner
   * @param versionNumber version number of product
   * @param supportExpirationDate date support expires
   */
  BasicLicence (String privateKey, String productName, int serialNumber, 
                String licenceOwner, VersionNumber versionNumber, Date supportExpirationDate) {
    // Only licences built this way hold a private key, which writeFile needs for signing. The
    // other constructors leave it null.
    this (productName, serialNumber, licenceOwner, versionNumber, supportExpirationDate);
    m_privateKey = PublicKeyCryptography.createPrivateKey (privateKey);
  }

  /**
   * Invoked to create a licence.  Other values may need to be set after creation
   * and before writing file.
   * @param productName identify the product that the licence is valid for
   * @param serialNumber serial number of the product the licence is valid for
   * @param licenceOwner name of licence owner
   * @param versionNumber version of product licence is valid for
   * @param supportExpirationDate date support expires
   */
  public BasicLicence (String productName, int serialNumber, String licenceOwner, 
                       VersionNumber versionNumber, Date supportExpirationDate) {
    // The product name is stored as a resource, and getSubject builds the triple subject from it.
    m_productName = NmxFieldFactory.loadResource (productName);
    m_serialNumber = serialNumber;
    // The support date is kept as given, not copied, unlike the enforcement date.
    m_supportExpirationDate = supportExpirationDate;
    m_licenceOwner = NmxFieldFactory.loadResource (licenceOwner);
    m_versionNumber = versionNumber;
  }

  /**
   * This constructor loads a licence from a file and verifies the signature.
   * @param licenceFile File containing the encoded licence in RDF/Turtle format
   * @throws IOException problems reading licence file
   * @throws ParseException problems parsing the rdf
   * @throws SignatureException signature on file does not match data
   */
  public BasicLicence (File licenceFile) 
    throws IOException, ParseException, SignatureException {
    //First time through read in everything up to the signature.  Verify the signature
    //and then parse look through and parse specific fields.
    DigitalSignatureFile file = new DigitalSignatureFile (licenceFile.getAbsolutePath());
    // The signature is checked before any parsing, so a file changed after signing is rejected
    // before its triples are read.
    if (!file.verifySignature (m_publicKey))
      throw new SignatureException ("Signature in file " + licenceFile.getAbsolutePath() + " failed verification");
    BufferedReader fileReader = null;
    try {
      // The file is read a second time to collect only the Turtle text. The signature block is not
      // Turtle.
      fileReader = new BufferedReader (new FileReader (licenceFile.getAbsoluteFile()));
      StringBuffer turtle = new StringBuffer();
      String line = fileReader.readLine();
      while (line != null) {
        // Lines are trimmed before the label check, so an indented begin label still ends the
        // Turtle text.
        line = line.trim();
        if (line.startsWith (SignatureConstants.BEGIN_SIGNATURE))
          break;
        turtle.append (line);
        turtle.append ("\n");
        line = fileReader.readLine();
      } 

      m_triples = new TurtleReader (turtle.toString()).getTriples();
      Collection<NmxField> licenseSubjects = m_triples.getSubjectsWithPredicateObject (URI_TYPE, 
                                                                                      URI_TYPES_LICENCE);
      // Exactly one subject must carry the licence type. Every later lookup is made on that
      // subject, so zero or several are rejected.
      if (licenseSubjects.size() != 1) {
        throw new IOException ((licenseSubjects.size() == 0)?"No subject found":"Multiple subjects found");
      }
      // This must be set before getValueFromTriples, which queries on m_triplesSubject.
      m_triplesSubject = licenseSubjects.iterator().next();
      // The subject was found by this type, so a single value always matches. A second type value
      // is reported as multiple values.
      NmxField licenceType = getValueFromTriples (URI_TYPE);
      if (!licenceType.equals (URI_TYPES_LICENCE))
        throw new IOException ("Invalid licence type -- " + licenceType);
      // Dates are text in yyyy/MM/dd form read as GMT, so each names midnight GMT of that day.
      m_creationDate = DATE_FORMATTER.parse (getValueFromTriples (URI_DATE).toString());
      m_productName = getValueFromTriples (URI_PRODUCT_NAME);
      // A non-numeric serial number throws an unchecked NumberFormatException, not an IOException.
      m_serialNumber = Integer.parseInt (getValueFromTriples (URI_SERIAL_NUMBER).getString());
      m_licenceOwner = getValueFromTriples (URI_LICENCE_OWNER);
      m_versionNumber = new VersionNumber (getValueFromTriples (URI_VERSION_NUMBER).getString());
      m_supportExpirationDate = DATE_FORMATTER.parse (getValueFromTriples (URI_SUPPORT_EXPIRATION_DATE).toString());
      // Null means the date is absent. Other lookup failures are still thrown.
      NmxField enforcementDate = getValueFromTriples (URI_ENFORCEMENT_DATE);  //optional
      if (enforcementDate != null)
        setEnforcementDate (DATE_FORMATTER.parse (enforcementDate.getString()));
      NmxField expDate = getValueFromTriples (URI_EXPIRATION_DATE);  //optional
      if (expDate != null)
        setLicenceExpirationDate (DATE_FORMATTER.parse (expDate.getString()));
      
      // Enabled features are applied before disabled ones, so a feature listed under both ends up
      // disabled.
      for (String enabledFeature : parseFeatures (m_triples, URI_ENABLE)) {
        setFeature (enabledFeature, true);
      }
      for (String disabledFeature : parseFeatures (m_triples, URI_DISABLE)) {
        setFeature (disabledFeature, false);
      }
      // There is one entry per config type. The map already holds only one value per type.
      for (Map.Entry<String,String> mapEntry : parseFeatureConfig (m_triples).entrySet()) {
        setTypeValuePair (mapEntry.getKey(), mapEntry.getValue());
      }
    } finally {
      if (fileReader != null)
        fileReader.close();
    }
  }  

  /**
   * Get the value of a predicate on the subject.  If the predicate value is mandatory
   * an exception will be thrown if the predicate is not found.
   * 
   * @param predicate predicate for which value is required
   * @return null if an optional value is not found
   * @throws IOException mandatory predicate not found
   */
  protected NmxField getValueFromTriples (NmxField predicate) 
    throws IOException {
    // This returns the single object for the predicate. A missing mandatory value throws, a
    // missing optional one gives null, and more than one value always throws.
    try {
      NmxField value = m_triples.getObjectWithSubjectPredicate (m_triplesSubject, predicate);
      if (value != null)
        return value;
      if (MANDATORY_PROPERTIES.contains (predicate))
        throw new IOException ("No " + predicate + " object found");
      return null;
    } catch (MultipleValuesException ex) {
      throw new IOException ("Multiple " + predicate + " objects found");
    }
      
  }

  /**
   * @param triples triples parsed from disk
   * @param predicate predicate representing enabled or disable feature
   * @return set of features
   */
  private Set<String> parseFeatures (RdfModel triples, NmxField predicate) {    
    // Duplicate names collapse in the set. A subject with none gives an empty set.
    Set<String> result = new HashSet<String>();
    Collection<NmxField> features = triples.getObjectsWithSubjectPredicate (m_triplesSubject, predicate);
    for (NmxField feature : features) {
      result.add (feature.getString());
    }
    return result;
  }

  /**
   * @param triples triples parsed from disk
   * @return the configuration data for variable data sequences
   */
  private Map<String,String> parseFeatureConfig (RdfModel triples) {
    // Each hasPart object is a config node holding one type and one value. The type string is the
    // key, so nodes sharing a type keep only the last one read.
    Map<String,String> result = new HashMap<String,String>();
    Collection<NmxField> featureConfigSubjects = triples.getObjectsWithSubjectPredicate (m_triplesSubject, 
                                                                                         PredefinedTokens.DC_HAS_PART);
    for (NmxField featureConfigSubject : featureConfigSubjects) {
      NmxField type = triples.getSingleObject (featureConfigSubject, PredefinedTokens.RDF_TYPE);
      NmxField value = triples.getSingleObject (featureConfigSubject, PredefinedTokens.RDF_VALUE);
      result.put (type.getString(), value.getString());
    }
    return result;
  }

  /**
   * @return date of licence information
   */
  public Date getCreationDate() {
    return m_creationDate;
  }

  /**
   * @return product name
   */
  public String getProductName() {
    return m_productName.getString();
  }

  /**
   * @return serial number of product
   */
  public int getSerialNumber() {
    return m_serialNumber;
  }

  /**
   * @return licence owner
   */
  public String getLicenceOwner() {
    return m_licenceOwner.getString();
  }

  /**
   * @return version number of product
   */
  public VersionNumber getVersionNumber() {
    return m_versionNumber;
  }

  /**
   * @return date support expires
   */
  public Date getSupportExpirationDate() {
    return m_supportExpirationDate;
  }

  /**
   * Set the enforcement date.  This method will copy the date object it receives.
   * @param enforcementDate enforcement date
   */
  public void setEnforcementDate (Date enforcementDate) {
    // A copy is stored so later changes to the caller's Date do not alter the licence. Passing
    // null throws NullPointerException.
    m_enforcementDate = (Date) enforcementDate.clone();
  }

  /**
   * Get the enforcement date.  
   * @return enforcement date (or null if none) - Because of the mutable nature of 
   * Date objects, the caller has access to the instance held by the object.
   */
  public Date getEnforcementDate() {
    return m_enforcementDate;
  }

  /**
   * @return true if the licence expires
   */
  public boolean licenceExpires() {
    return m_licenceExpirationDate != null;
  }

  /**
   * Set the expiration date.  If no date is set, the licence does not expire.
   * @param date expiration date
   */
  public void setLicenceExpirationDate (Date date) {
    // The date is stored without copying. Null means the licence does not expire, as
    // licenceExpires reports.
    m_licenceExpirationDate = date;
  }

  /**
   * @return licence expiration date
   */
  public Date getLicenceExpirationDate() {
    return m_licenceExpirationDate;
  }

  /**
   * @param name feature name
   * @param isEnabled true if feature is enabled
   */
  public void setFeature (String name, boolean isEnabled) {
    m_features.put (name, isEnabled);
  }

  /**
   * @param name feature name
   * @return true if feature is enabled, false if disabled or not defined
   */
  public boolean isFeatureEnabled (String name) {
    Boolean isEnabled = m_features.get (name);
    // An undefined feature reads as false, the same as a disabled one.
    return (isEnabled != null) ? isEnabled.booleanValue() : false;
  }

  /**
   * Set the data sequence configuration.  This replaces an existing config if a 
   * value for the config exists.
   * @param type sequence type
   * @param value sequence configuration
   */
  @Override
  public void setTypeValuePair (String type, String value) {
    // A later value for the same type replaces the earlier one.
    m_featureConfig.put (type, value);
  }

  /**
   * Get the configuration for a specific data sequence.
   * @param type sequence type
   * @return sequence configuration
   */
  @Override
  public String getValue (String type) {
    return m_featureConfig.get (type);
  }

  /**
   * Get all the data sequence configuration information.
   * @return sequence types and their associated value.
   */
  @Override
  public Map<String,String> getTypeValuePairs() {
    // This is a read-only view, so it reflects later setTypeValuePair calls.
    return Collections.unmodifiableMap (m_featureConfig);
  }

  /**
   * Save the licence into a file in Turtle/RDF format.
   * @throws IOException  problems writing the file
   * @param licenceFile licence file to be written
   */
  @Override
  public void writeFile (File licenceFile) 
    throws IOException {
    writeFile (licenceFile, RdfModelFactory.load (0));
  }

  /**
   * Save the licence into a file in Turtle/RDF format.
   * @throws IOException  problems writing the file
   * @param licenceFile licence file to be written
   * @param additionaltriples additional information that needs to be merged
   * into the triples.
   */
  protected void writeFile (File licenceFile, RdfModel additionaltriples) 
    throws IOException {
    NmxField subject = getSubject();
    RdfModel triples = RdfModelFactory.load (50);
    triples.addTriple (TripleFactory.triple (subject, URI_PRODUCT_NAME, m_productName, true));
    triples.addTriple (TripleFactory.triple (subject, URI_SERIAL_NUMBER, NmxNumber.get (m_serialNumber), true));
    // The loading constructor finds the licence subject through this type triple, so it must be
    // written.
    triples.addTriple (TripleFactory.triple (subject, URI_TYPE, URI_TYPES_LICENCE, false));
    // Dates use the same GMT formatter the loader parses with, so they survive a round trip,
    // except the time of day.
    triples.addTriple (TripleFactory.triple (subject, URI_DATE, getTimeField (m_creationDate), true));
    triples.addTriple (TripleFactory.triple (subject, URI_SUPPORT_EXPIRATION_DATE, getTimeField (m_supportExpirationDate), true));
    triples.addTriple (TripleFactory.triple (subject, URI_LICENCE_OWNER, m_licenceOwner, true));
    triples.addTriple (TripleFactory.triple (subject, URI_VERSION_NUMBER, 
                                             NmxFieldFactory.loadLiteral (m_versionNumber.toString()), true));
    // Optional dates are written only when set, matching their absence from MANDATORY_PROPERTIES.
    if (m_enforcementDate != null) 
      triples.addTriple (TripleFactory.triple (subject, URI_ENFORCEMENT_DATE, 
                                               getTimeField (m_enforcementDate),  true));
    if (m_licenceExpirationDate != null) 
      triples.addTriple (TripleFactory.triple (subject, URI_EXPIRATION_DATE, 
                                               getTimeField (m_licenceExpirationDate),  true));
    // Each feature is written under enable or disable according to its stored flag, with its name
    // as a resource.
    for (String name : m_features.keySet()) {
      triples.addTriple (TripleFactory.triple (subject, 
                                               (isFeatureEnabled (name)) ? URI_ENABLE : URI_DISABLE, 
                                               NmxFieldFactory.loadResource (name),  
                                               true));
    }
    //write out the data sequences
    for (String string : m_featureConfig.keySet()) {
      // The node subject is the subject text plus "/featureConfig" plus the type's last path
      // component, which starts with "/". For example, type "a/b/seq" gives subject text +
      // "/featureConfig/seq". A type without a slash throws IllegalArgumentException.
      NmxField type = NmxFieldFactory.loadResource (string);
      NmxField featureConfigSubject = NmxFieldFactory.loadResource (getSubject() + 
                                                                     SLASH + 
                                                                     FEATURE_CONFIG + 
                                                                     getLastPathComponent (type));
      triples.addTriple (TripleFactory.triple (getSubject(), PredefinedTokens.DC_HAS_PART,
                                               featureConfigSubject, false));
      triples.addTriple (TripleFactory.triple (featureConfigSubject, PredefinedTokens.RDF_TYPE, type, true));
      triples.addTriple (TripleFactory.triple (featureConfigSubject, PredefinedTokens.RDF_VALUE,
                                               NmxFieldFactory.loadResource (getValue (type.getString())), true));
    }
        
    //write the file in turtle format
    triples.addTriples (additionaltriples.getTriples());
    // The Turtle is written and closed before signing, because signFile reads the file back from
    // disk and rewrites it with the signature appended.
    String contents = new TurtleWriter().getTurtle (triples);
    BufferedWriter writer = new BufferedWriter (new FileWriter (licenceFile));
    writer.write (contents);
    writer.close();
    
    //sign the file with the product private key
    DigitalSignatureFile file = new DigitalSignatureFile (licenceFile.getAbsolutePath());
    // The signature covers exactly the text just written. Any change to the file after this fails
    // verification on load.
    file.signFile (m_privateKey);
  }

  /**
   * @return field representing the date
   */
  private NmxField getTimeField (Date date) {
    // Only the GMT day is kept. Hours and minutes are dropped.
    return NmxString.get (DATE_FORMATTER.format (date));
  }

  /**
   * @return subject used for the triples the licence is converted to
   * and from.
   */
  protected NmxField getSubject() {
    // The subject is built once and cached. For example, product text "P" with serial 12 gives
    // "P/12/licence".
    if (m_subject == null) {
      m_subject = NmxFieldFactory.loadResource (m_productName.toString() + 
                                                SLASH + 
                                                m_serialNumber + 
                                                SLASH + 
                                                "licence");
    }
    return m_subject;
  }

  /**
   * @return everything from the last '/' in a string onwards
   */
  private String getLastPathComponent (NmxField type) {
    String typeString = type.getString();
    int lastSlashIndex = typeString.lastIndexOf ('/');
    if (lastSlashIndex == -1)
      throw new IllegalArgumentException ("Expected slash (/) in type:  " + type.getString());
    // The result keeps the leading slash, so "x/y/seq" gives "/seq".
    return typeString.substring (lastSlashIndex);
  }
}
