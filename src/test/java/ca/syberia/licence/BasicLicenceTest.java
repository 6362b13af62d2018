/*
 * Checks that BasicLicence writes a signed Turtle file holding its data, and answers questions
 * with the values it was given. It also checks that loading refuses a licence signed with a fresh
 * key or carrying no signature, and that NullLicence enables nothing. newLicence builds the
 * licence that most tests share, and value reads one object from the parsed triples.
 */
package ca.syberia.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ca.syberia.crypto.DigitalSignatureFile;
import ca.syberia.crypto.PublicKeyCryptography;
import ca.syberia.crypto.SignatureConstants;
import ca.syberia.field.NmxField;
import ca.syberia.field.NmxFieldFactory;
import ca.syberia.field.PredefinedTokens;
import ca.syberia.rdf.RdfModel;
import ca.syberia.rdf.turtle.TurtleReader;
import ca.syberia.util.VersionNumber;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicLicenceTest {
  /**
   * Prefix of most of the licence predicates; the owner, dates and support expiry use other
   * prefixes.
   */
  private static final String TERMS = "http://nmx.ca/05/terms/";
  private static final String TYPE = "http://nmx.ca/08/sequences/speed";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Parses as midnight GMT, so the Date does not depend on the zone of the machine running the
   * test.
   */
  private static Date date (String text) throws Exception {
    SimpleDateFormat format = new SimpleDateFormat ("yyyy/MM/dd");
    format.setTimeZone (TimeZone.getTimeZone ("GMT"));
    return format.parse (text);
  }

  /**
   * Serial 42 and the product name make up the subject "Product/42/licence". One feature is
   * enabled and one disabled, so each of the enable and disable predicates holds exactly one
   * value.
   */
  private static BasicLicence newLicence (KeyPair pair) throws Exception {
    BasicLicence licence = new BasicLicence (PublicKeyCryptography.getKeyString (pair.getPrivate()), "Product", 42,
                                             "Owner Name", new VersionNumber ("1.2.3"), date ("2027/01/31"));
    licence.setFeature ("reports", true);
    licence.setFeature ("export", false);
    licence.setTypeValuePair (TYPE, "fast");
    licence.setEnforcementDate (date ("2027/01/01"));
    licence.setLicenceExpirationDate (date ("2028/01/01"));
    return licence;
  }

  /**
   * getObjectWithSubjectPredicate throws when a predicate repeats, and getString fails on the null
   * it gives when a predicate is missing, so either case fails the test.
   */
  private static String value (RdfModel model, NmxField subject, String predicate) throws Exception {
    return model.getObjectWithSubjectPredicate (subject, NmxFieldFactory.loadResource (predicate)).getString();
  }

  @Test
  public void writtenLicenceIsSignedTurtleOfItsData() throws Exception {
    KeyPair pair = PublicKeyCryptography.generateKeyPair (1024, 20);
    File file = folder.newFile ("licence.ttl");
    newLicence (pair).writeFile (file);

    // The signature is checked with the pair's public key before the text is parsed.
    assertTrue (new DigitalSignatureFile (file.getPath()).verifySignature (pair.getPublic()));
    String text = new String (Files.readAllBytes (file.toPath()));
    // Only the text before BEGIN_SIGNATURE is parsed, because TurtleReader throws ParseException
    // on any non-blank line that is not a triple.
    RdfModel model = new TurtleReader (text.substring (0, text.indexOf (SignatureConstants.BEGIN_SIGNATURE))).getTriples();
    NmxField subject = NmxFieldFactory.loadResource ("Product/42/licence");
    // Fields compare by their text, so the resource read back equals the one built here.
    assertEquals (subject, model.getSubjectsWithPredicateObject (PredefinedTokens.RDF_TYPE,
        NmxFieldFactory.loadResource ("http://nmx.ca/08/types/licence")).iterator().next());
    assertEquals ("Product", value (model, subject, TERMS + "productName"));
    assertEquals ("42", value (model, subject, TERMS + "serialNumber"));
    assertEquals ("Owner Name", value (model, subject, "http://nmx.ca/08/terms/licenceOwner"));
    assertEquals ("1.2.3", value (model, subject, TERMS + "versionNumber"));
    // The sixth constructor argument is written as the support expiration date.
    assertEquals ("2027/01/31", value (model, subject, "http://nmx.ca/08/terms/supportExpirationDate"));
    assertEquals ("2027/01/01", value (model, subject, "http://purl.org/dc/elements/1.1/enforcementDate"));
    assertEquals ("2028/01/01", value (model, subject, "http://purl.org/dc/elements/1.1/expirationDate"));
    assertEquals ("reports", value (model, subject, TERMS + "enable"));
    assertEquals ("export", value (model, subject, TERMS + "disable"));
    // The type-value pair sits on a separate node reached through hasPart, which holds TYPE as its
    // type and "fast" as its value.
    NmxField config = model.getSingleObject (subject, PredefinedTokens.DC_HAS_PART);
    assertEquals (TYPE, model.getSingleObject (config, PredefinedTokens.RDF_TYPE).getString());
    assertEquals ("fast", model.getSingleObject (config, PredefinedTokens.RDF_VALUE).getString());
  }

  @Test
  public void askingALicenceGivesWhatWasSet() throws Exception {
    BasicLicence licence = newLicence (PublicKeyCryptography.generateKeyPair (1024, 20));
    assertTrue (licence.isFeatureEnabled ("reports"));
    assertFalse (licence.isFeatureEnabled ("export"));
    // A feature that was never set counts as disabled.
    assertFalse (licence.isFeatureEnabled ("undefined"));
    assertEquals ("fast", licence.getValue (TYPE));
    // True because an expiration date was set in newLicence.
    assertTrue (licence.licenceExpires());
    assertEquals ("Owner Name", licence.getLicenceOwner());
    assertEquals ("1.2.3", licence.getVersionNumber().toString());
  }

  /**
   * The licence is signed with a freshly generated key, and loading it is expected to fail with
   * SignatureException.
   */
  @Test(expected = SignatureException.class)
  public void licenceSignedHereIsRefusedOnLoad() throws Exception {
    File file = folder.newFile ("licence.ttl");
    newLicence (PublicKeyCryptography.generateKeyPair (1024, 20)).writeFile (file);
    new BasicLicence (file);
  }

  /**
   * A file holding a triple but no signature block is expected to fail with IOException rather
   * than SignatureException.
   */
  @Test(expected = IOException.class)
  public void unsignedLicenceIsRefusedOnLoad() throws Exception {
    File file = folder.newFile ("unsigned.ttl");
    FileWriter writer = new FileWriter (file);
    writer.write ("<Product/42/licence> <" + TERMS + "productName> \"Product\" .\n");
    writer.close();
    new BasicLicence (file);
  }

  @Test
  public void nullLicenceEnablesNothing() {
    // setFeature is called, but the licence must still report the feature as disabled.
    NullLicence licence = new NullLicence();
    licence.setFeature ("reports", true);
    assertFalse (licence.isFeatureEnabled ("reports"));
    assertFalse (licence.licenceExpires());
    assertTrue (licence.getTypeValuePairs().isEmpty());
    // An empty licence gives version 0.0.0 rather than null.
    assertEquals ("0.0.0", licence.getVersionNumber().toString());
  }
}
