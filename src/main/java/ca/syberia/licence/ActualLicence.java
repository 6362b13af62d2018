/*
 * Models a product licence (product name, serial number, creation, enforcement and expiration
 * dates, per-feature on/off flags and typed configuration values) and stores it as a signed Turtle
 * file of RDF triples. writeFile turns the fields into triples under a subject built from product
 * name and serial number, writes the Turtle text, then has DigitalSignatureFile sign the file with
 * the private key from the constructor. readFile first checks the signature against the embedded
 * public key, parses the text before the signature marker, and fills the fields from the single
 * subject typed as a licence. Dates are written and read as year/month/day in GMT.
 */
package ca.syberia.licence;

import ca.syberia.crypto.DigitalSignatureFile;
import ca.syberia.crypto.PublicKeyCryptography;
import ca.syberia.field.NmxField;
import ca.syberia.field.NmxFieldFactory;
import ca.syberia.field.NmxString;
import ca.syberia.field.PredefinedTokens;
import ca.syberia.rdf.MultipleValuesException;
import ca.syberia.rdf.Triple;
import ca.syberia.rdf.TriplesBundle;
import ca.syberia.rdf.TurtleReader;
import ca.syberia.rdf.TurtleWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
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
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class ActualLicence implements Licence
{
   /**
    * The keyword for indicating a product name.
    */
   public static final String  KEY_PRODUCTNAME = "ProductName:";

   /**
    * The keyword for a feature being enabled.
    */
   public static final String  KEY_FEATURE = "Feature:";
   /**
    * Separator used by getSubject between product name and serial number.
    */
   private static final String SLASH = "/";

   private static final String URI_DISABLE = "http://nmx.ca/05/terms/disable";
   private static final String URI_ENABLE = "http://nmx.ca/05/terms/enable";
   private static final String URI_TYPES_LICENCE = "http://nmx.ca/05/types/licence";
   private static final String URI_DATE = "http://purl.org/dc/elements/1.1/date";
   private static final String URI_ENFORCEMENT_DATE = "http://purl.org/dc/elements/1.1/enforcementDate";
   private static final String URI_EXPIRATION_DATE = "http://purl.org/dc/elements/1.1/expirationDate";
   private static final String URI_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
   private static final String URI_SERIAL_NUMBER = "http://nmx.ca/05/terms/serialNumber";
   private static final String URI_PRODUCT_NAME = "http://nmx.ca/05/terms/productName";
   /**
    * Path segment inserted into the subject of each configuration node that writeFile creates.
    */
   private static final String FEATURE_CONFIG = "featureConfig";

   /**
    * Hex of the encoded public key that readFile checks signatures against; it becomes a KeyPublic
    * once, when the class loads.
    */
   private static final String PUBLIC_KEY =
"30819e300b06092a864886f70d01010103818e0030818a0281810095af249cd172684e" +
"3cdaeee0a028dc84bcc340822a5c501a91948884ad3c5eb77679a871726bb5a7b6fd9" +
"dc65ec451d9044877f2c8977a6cba8746b843655fd73628900877dad8f0f52639d305" +
"7706a99af8910593208b5a0d3015dfa7be2cdddac58585c32772cca11cdad31c3d83b" +
"8ba9ab439313f563cc98a44938b23bddb02045e32f55b";

   private static final PublicKey m_publicKey = PublicKeyCryptography.createPublicKey(PUBLIC_KEY);

   /**
    * Set only by the String constructor; writeFile passes it to signFile, so a licence built with
    * the no-argument constructor hands over null.
    */
   private PrivateKey                 m_privateKey;
   private int                        m_serialNumber;
   /**
    * Defaults to the construction time; clear resets it the same way.
    */
   private Date                       m_creationDate = new Date();
   private Date                       m_enforcementDate;
   private Date                       m_expirationDate;
   /**
    * Changes what isFeatureEnabled answers; writeFile forces it to true while writing and then
    * restores it.
    */
   private boolean                    m_enabled = true;
   private String                     m_productName;
   /**
    * Feature name to Boolean flag; setting a name again replaces its flag.
    */
   private final Map                  m_features = new HashMap();
   /**
    * Configuration type field to value field, one value per type; getTypeValuePairs exposes it
    * read-only.
    */
   private final Map                  m_featureConfig = new HashMap();
   /**
    * Shared by every date getter, setter and the file methods, so text written by writeFile parses
    * back in readFile.
    */
   private final SimpleDateFormat     m_dateFormat = new SimpleDateFormat("yyyy/MM/dd");

   public ActualLicence()
   {
      // With GMT fixed, a date string maps to the same instant on any host and a Date formats to
      // the same day everywhere.
      m_dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
   }

   /**
    * The hex string is decoded into the key that writeFile signs with.
    */
   public ActualLicence(String privateKey)
   {
      this();
      m_privateKey = PublicKeyCryptography.createPrivateKey(privateKey);
   }

   public void setFeature(String name, boolean isEnabled)
   {
      m_features.put(name, isEnabled);
   }

   /**
    * With m_enabled true it returns the stored flag, and false for unknown names; with m_enabled
    * false every name reports true.
    */
   public boolean isFeatureEnabled(String name)
   {
      if (m_enabled)
      {
         Boolean isEnabled = (Boolean)m_features.get(name);
         return(isEnabled != null ? isEnabled.booleanValue() : false);
      }
      else
      {
         return(true);
      }
   }

   public void setTypeValuePair(NmxField type, NmxField value)
   {
      m_featureConfig.put(type, value);
   }

   public NmxField getValue(NmxField type)
   {
      return((NmxField)m_featureConfig.get(type));
   }

   /**
    * A read-only view, so it reflects later setTypeValuePair calls and readFile changes.
    */
   public Map getTypeValuePairs()
   {
      return(Collections.unmodifiableMap(m_featureConfig));
   }

   public int getSerialNumber()
   {
      return(m_serialNumber);
   }

   public void setSerialNumber(int serialNumber)
   {
      m_serialNumber = serialNumber;
   }

   public Date getCreationDate()
   {
      return(m_creationDate);
   }

   public String getCreationDateString()
   {
      return(m_dateFormat.format(m_creationDate));
   }

   public void setCreationDate(Date date)
   {
      m_creationDate = date;
   }

   /**
    * Throws ParseException unless the text starts with a year/month/day date; parsing reads from
    * the start and may ignore trailing text.
    */
   public void setCreationDate(String date) throws ParseException
   {
      m_creationDate = m_dateFormat.parse(date);
   }

   public Date getEnforcementDate()
   {
      return m_enforcementDate;
   }

   /**
    * Sets the enforcement date.
    * @param enforcementDate The date licence enforcement can occur.
    */
   public void setEnforcementDate(Date enforcementDate)
   {
      // A copy is stored, so later changes to the caller's Date do not move the licence date; a
      // null argument throws NullPointerException.
      m_enforcementDate = (Date)enforcementDate.clone();
   }

   /**
    * Returns the expiration date, or null if there is no expiration date. The
    * valid range after any enforcement date passed comes to an end at the
    * expiration date.
    * @return The expiration date, or null if does not expire.
    */
   public Date getExpirationDate()
   {
      return(m_expirationDate);
   }

   public String getExpirationDateString()
   {
      // Returns blank when unset, which setExpirationDate(String) reads back as "no expiration".
      if (m_expirationDate == null)
      {
         return("");
      }
     return(m_dateFormat.format(m_expirationDate));
   }

   /**
    * Returns the time in milliseconds as per Date.getTime(), or Long.MAX_VALUE
    * if there is no explicit expiration date. 
    * @return The time in milliseconds as per Date.getTime(), or 
    * Long.MAX_VALUE.
    */
   public long getExpirationDateMillis()
   {
      // Long.MAX_VALUE stands for no expiration; setExpirationDateMillis maps it back to null.
      if (m_expirationDate == null)
      {
         return(Long.MAX_VALUE);
      }
      else
      {
         return(m_expirationDate.getTime());
      }
   }

   /**
    * Sets the expiration date.
    * @param date The date the licence expires, or null for none.
    */
   public void setExpirationDate(Date date)
   {
      m_expirationDate = date;
   }

   /**
    * Sets the expiration date in terms of time in milliseconds as returned by
    * Date.getTime(). Specify Long.MAX_VALUE for no explicit expiration date.
    * @param millis The time in milliseconds as per Date.getTime(), or 
    * Long.MAX_VALUE for no explicit expiration date.
    */
   public void setExpirationDateMillis(long millis)
   {
      // This keeps the "no expiration" marker through a get/set round trip; as a result, a real
      // date at Long.MAX_VALUE milliseconds cannot be stored.
      if (millis == Long.MAX_VALUE)
      {
         m_expirationDate = null;
      }
      else
      {
         m_expirationDate = new Date(millis);
      }
   }

   /**
    * Sets the expiration date.
    * @param date The date the licence expires, or null or blank for none.
    */
   public void setExpirationDate(String date) throws ParseException
   {
      // Text that is only whitespace also counts as no expiration.
      if ((date == null) || (date.trim().length() == 0))
      {
         m_expirationDate = null;
      }
      else
      {
         m_expirationDate = m_dateFormat.parse(date);
      }
   }

   /**
    * Returns the product name licenced to.
    * @return The product name licenced to.
    */
   public String getProductName()
   {
      return(m_productName);
   }

   /**
    * Sets the product name this licence is for.
    * @param name The name of the product as a String.
    */
   public void setProductName(String name)
   {
      m_productName = name;
   }

   /**
    * Returns whether this object used or created for licence enablement
    * or disablement.
    * @return true if this object has a time range and lists products to be
    * enabled or disabled.
    */ 
   public boolean isEnabled()
   {
      return(m_enabled);
   }

   /**
    * Set whether the licence will be used or created for enablement or
    * disablement.
    * @param aBoolean true if lists products for enablement.
    */
   public void setEnabled(boolean aBoolean)
   {
      m_enabled = aBoolean;
   }

   public void writeFile(String fileName) throws IOException
   {
      // isFeatureEnabled must report the stored flags while features are written, so the flag is
      // forced true below and put back at the end.
      boolean enabledAtStart = m_enabled;
      String subject = getSubject();
      TriplesBundle triples = TriplesBundle.load(50);

      m_enabled = true;

      // Product name, serial number, licence type and creation date are always written; the
      // enforcement and expiration triples are added only when set, matching getObject, which
      // treats their absence as null.
      triples.addTriple(new Triple(subject, URI_PRODUCT_NAME, m_productName, true));
      triples.addTriple(new Triple(subject, URI_SERIAL_NUMBER, String.valueOf(m_serialNumber), true));
      triples.addTriple(new Triple(subject, URI_TYPE, URI_TYPES_LICENCE, false));
      triples.addTriple(new Triple(subject, URI_DATE, m_dateFormat.format(m_creationDate), true));
      if (m_enforcementDate != null)
      {
         triples.addTriple(new Triple(subject, URI_ENFORCEMENT_DATE, m_dateFormat.format(m_enforcementDate), true));
      }
      if (m_expirationDate != null)
      {
         triples.addTriple(new Triple(subject, URI_EXPIRATION_DATE, m_dateFormat.format(m_expirationDate), true));
      }

      // Each feature becomes an enable or a disable triple according to its flag; readFile's two
      // parseFeatures calls read both predicates back.
      Iterator iter = m_features.keySet().iterator();
      while(iter.hasNext())
      {
         String name = (String)iter.next();
         triples.addTriple(new Triple(subject, 
           (isFeatureEnabled(name) ? URI_ENABLE : URI_DISABLE), name, true));
      }

      Iterator i = m_featureConfig.keySet().iterator();
      while(i.hasNext())
      {
         NmxField type = (NmxField) i.next();

         // For product "Viewer", serial 7 and type ".../size", the node subject is
         // "Viewer/7/licence/featureConfig/size", since getLastPathComponent keeps the slash.
         NmxField featureConfigSubject = new NmxString(getSubject() + "/" + FEATURE_CONFIG + getLastPathComponent(type));
         // The hasPart link from the licence subject is what parseFeatureConfig follows to find
         // each node's type and value.
         triples.addTriple(new Triple(new NmxString(getSubject()),
           PredefinedTokens.DC_HAS_PART, featureConfigSubject, false));
         triples.addTriple(new Triple(featureConfigSubject, PredefinedTokens.RDF_TYPE, type, true));

         triples.addTriple(new Triple(featureConfigSubject, PredefinedTokens.RDF_VALUE, 
           (NmxField) m_featureConfig.get(type), true));
      }

      String contents = new TurtleWriter().getTurtle(triples);

      // An existing file is overwritten, and the writer is closed (flushing the text) before
      // signFile is handed the same file name.
      BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
      writer.write(contents);
      writer.close();
      DigitalSignatureFile file = new DigitalSignatureFile(fileName);
      file.signFile(m_privateKey);
      m_enabled = enabledAtStart;
   }

   public void readFile(String fileName) throws IOException,
     ParseException, SignatureException
   {
      DigitalSignatureFile file = new DigitalSignatureFile(fileName);

      // Nothing is parsed unless the signature checks out; otherwise SignatureException is thrown
      // below.
      if (file.verifySignature(m_publicKey))
      {
         BufferedReader fileReader = new BufferedReader(new FileReader(fileName));

         StringBuffer turtle = new StringBuffer();
         String line = fileReader.readLine();
         // Lines are trimmed and rejoined with newlines, and reading stops at the first line
         // starting with the signature marker, so only the Turtle text is parsed.
         while (line != null)
         {
            line = line.trim();
            if (line.startsWith(DigitalSignatureFile.BEGIN_SIGNATURE))
            {
               break;
            }
            turtle.append(line);
            turtle.append("\n");
            line = fileReader.readLine();
         }
         fileReader.close();

         TriplesBundle triples = (new TurtleReader(turtle.toString())).getTriples();

         Collection licenseSubjects = triples.getSubjectsWithPredicateObject(
           new NmxString(URI_TYPE), new NmxString(URI_TYPES_LICENCE));

         // Exactly one subject typed as a licence is required; zero or several throw IOException.
         if (licenseSubjects.size() != 1)
         {
            throw(new IOException(
              ((licenseSubjects.size() == 0) ? "No subject found" :
              "Multiple subjects found")));
         }

         String subject = ((NmxField)licenseSubjects.iterator().next()).getString();
         getObject(triples, subject, URI_TYPE).equals(URI_TYPES_LICENCE);
         // Required values come through getObject, which throws IOException if one is missing or
         // repeated; a non-numeric serial number throws NumberFormatException.
         m_productName = getObject(triples, subject, URI_PRODUCT_NAME);
         m_serialNumber = Integer.parseInt(getObject(triples, subject, URI_SERIAL_NUMBER));
         m_creationDate = m_dateFormat.parse(getObject(triples, subject, URI_DATE));

         // When the enforcement or expiration date is absent, the field keeps its current value
         // rather than being cleared.
         String enforcementDate = getObject(triples, subject, URI_ENFORCEMENT_DATE);
         if (enforcementDate != null)
         {
            m_enforcementDate = m_dateFormat.parse(enforcementDate);
         }
         String expDate = getObject(triples, subject, URI_EXPIRATION_DATE);
         if (expDate != null)
         {
            m_expirationDate = m_dateFormat.parse(expDate);
         }

         // Disabled features are applied second, so a name listed under both predicates ends up
         // disabled.
         parseFeatures(triples, subject, URI_ENABLE, true);
         parseFeatures(triples, subject, URI_DISABLE, false);
         parseFeatureConfig(triples, subject);
      }
      else
      {
         throw(new SignatureException("Signature did not verify"));
      }
   }

   /**
    * For product "Viewer" and serial 7 this gives "Viewer/7/licence"; a null product name gives
    * "null/7/licence".
    */
   private String getSubject()
   {
      return(m_productName + SLASH + m_serialNumber + "/licence");
   }

   /**
    * Every object of the given predicate on the subject is taken as a feature name and given the
    * same flag.
    */
   private void parseFeatures(TriplesBundle triples, String subject, String predicate,
     boolean enable)
   {
      Collection features = triples.getObjectsWithSubjectPredicate(
        new NmxString(subject), new NmxString(predicate));
      Iterator iter = features.iterator();
      while(iter.hasNext())
      {
         String feature = ((NmxField)iter.next()).getString();
         setFeature(feature, enable);
      }
   }

   /**
    * Returns the text from the last slash on, slash included: "a/b/size" gives "/size". A type
    * with no slash throws IllegalArgumentException, which stops writeFile before anything is
    * written.
    */
   private String getLastPathComponent(NmxField type)
   {
      String typeString = type.getString();
      int lastSlashIndex = typeString.lastIndexOf('/');
      if (lastSlashIndex == -1)
      {
         throw(new IllegalArgumentException("Expected slash (/) in type:  " +
           type.getString()));
      }
      return(typeString.substring(lastSlashIndex));
   }

   /**
    * Each hasPart object of the licence subject is treated as a configuration node, and its single
    * type and value become one map entry.
    */
   private void parseFeatureConfig(TriplesBundle triples, String subject)
   {
      Collection featureConfigSubjects = triples.getObjectsWithSubjectPredicate(
        new NmxString(subject), PredefinedTokens.DC_HAS_PART);

      Iterator i = featureConfigSubjects.iterator();
      while(i.hasNext())
      {
         NmxField featureConfigSubject = (NmxField) i.next();

         NmxField type = triples.getSingleObject(featureConfigSubject, PredefinedTokens.RDF_TYPE);
         NmxField value = triples.getSingleObject(featureConfigSubject, PredefinedTokens.RDF_VALUE);

         m_featureConfig.put(type, value);
      }
   }

   /**
    * Only the enforcement and expiration predicates may be missing (returning null); any other
    * missing value, or a repeated value for any predicate, becomes an IOException naming the
    * predicate.
    */
   private String getObject(TriplesBundle triples, String subject, String predicate) throws IOException
   {
      try
      {
         NmxField value = triples.getObjectWithSubjectPredicate(
           NmxFieldFactory.load(subject), NmxFieldFactory.load(predicate));

         if (predicate.equals(URI_EXPIRATION_DATE))
         {
            if (value == null)
            {
               return(null);
            }
         }
         else if (predicate.equals(URI_ENFORCEMENT_DATE))
         {
            if (value == null)
            {
               return(null);
            }
         }

         if (value == null)
         {
            throw(new IOException("No " + predicate + " object found"));
         }
         return(value.getString());
      }
      catch(MultipleValuesException e)
      {
         throw(new IOException("Multiple " + predicate + " objects found"));
      }
   }

   /**
    * Resets the creation date and clears the features, product name and
    * serial number of this licence.
    */
   public void clear()
   {
      // The enforcement and expiration dates, configuration map, enabled flag and private key are
      // left as they are.
      m_creationDate = new Date();
      m_features.clear();
      m_productName = null;
      m_serialNumber = 0;
   }
}
