package ca.syberia.licence;

import ca.syberia.util.VersionNumber;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/** 
 * Licence that holds no data and enables no features.  Licences are
 * available via a <code>GlobalServiceLocator</code>.
 */
public class NullLicence implements Licence {
  /** Definition of empty date */
  private static final Date EMPTY_DATE = new Date (0);

  /** Definition of empty string */
  private static final String EMPTY_STRING = "";
  
  /**
   * @param name feature name
   * @return false 
   */
  public boolean isFeatureEnabled (String name) {
    // Every feature reads as disabled.
    return false;
  }

  /**
   * @return EMPTY_DATE
   */
  public Date getCreationDate() {
    // EMPTY_DATE is the epoch. All date getters return this one shared instance.
    return EMPTY_DATE;
  }

  /**
   * @return EMPTY_DATE
   */
  public Date getEnforcementDate() {
    return EMPTY_DATE;
  }

  /**
   * @return EMPTY_DATE
   */
  public Date getLicenceExpirationDate() {
    // This returns the epoch rather than null, even though licenceExpires reports false. Check
    // licenceExpires first.
    return EMPTY_DATE;
  }
  
  /**
   * @return EMPTY_STRING
   */
  public String getLicenceOwner() {
    return EMPTY_STRING;
  }

  /**
   * @return EMPTY_STRING
   */
  public String getProductName() {
    return EMPTY_STRING;
  }

  /**
   * @return zero
   */
  public int getSerialNumber() {
    return 0;
  }

  /**
   * @return EMPTY_DATE
   */
  public Date getSupportExpirationDate() {
    return EMPTY_DATE;
  }

  /**
   * @return an empty map
   */
  public Map<String,String> getTypeValuePairs() {
    return Collections.emptyMap();
  }
  
  /**
   * @param type sequence type
   * @return an empty string
   */
  public String getValue (String type) {
    // An empty string is returned for every type, where BasicLicence returns null for an unknown
    // type.
    return EMPTY_STRING;
  }

  /**
   * @return zero version
   */
  public VersionNumber getVersionNumber() {
    // Each call returns a new instance.
    return new VersionNumber ("0.0.0");
  }

  /**
   * @return false
   */
  public boolean licenceExpires() {
    return false;
  }

  /**
   * Does nothing
   * @param enforcementDate date on which enforcement starts
   */
  public void setEnforcementDate (Date enforcementDate) {
  }
  
  /**
   * Does nothing
   * @param name feature name
   * @param isEnabled True if feature is enabled
   */
  public void setFeature (String name, boolean isEnabled) {
  }
  
  /**
   * Does nothing
   * @param date date on which licence expires
   */
  public void setLicenceExpirationDate (Date date) {
  }

  /**
   * Does nothing
   * @param type sequence type
   * @param value sequence configuration
   */
  public void setTypeValuePair (String type, String value) {
  }

  /**
   * Does nothing 
   * @param licenceFile licence file to be written
   */
  public void writeFile (File licenceFile) {
  }
}
