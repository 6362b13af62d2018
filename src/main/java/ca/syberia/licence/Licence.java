package ca.syberia.licence;

import ca.syberia.util.VersionNumber;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * This interface defines the role of a licence.
 */
public interface Licence {
  /**
   * @return creation date
   */
  public Date getCreationDate();

  /**
   * @return product name
   */
  public String getProductName();

  /**
   * @return serial number
   */
  public int getSerialNumber();

  /**
   * @return support expiration date
   */
  public Date getSupportExpirationDate();

  /**
   * @return licence owner
   */
  public String getLicenceOwner();

  /**
   * @return version number
   */
  public VersionNumber getVersionNumber();

  /**
   * Set the date on which enforcement is started.
   * @param enforcementDate date enforcement will start
   */
  public void setEnforcementDate (Date enforcementDate);

  /**
   * @return date on which enforcement is started (may be null if not start date has been set)
   */
  public Date getEnforcementDate();

  /**
   * Determine if the licence has an expiration date.
   * @return true if it has an expiration date otherwise false.
   */
  public boolean licenceExpires();

  /**
   * Set the licence expiration date.
   * @param date expiration date
   */
  public void setLicenceExpirationDate (Date date);

  /**
   * @return licence expiration date (or null if no expiration date)
   */
  public Date getLicenceExpirationDate();

  /**
   * @param name feature name
   * @param isEnabled true if feature is enabled
   */
  public void setFeature (String name, boolean isEnabled);

  /**
   * @param name feature name
   * @return true if feature is enabled, false if disabled or not defined
   */
  public boolean isFeatureEnabled (String name);

  /**
   * Set the data sequence configuration.  This replaces an existing config if a 
   * value for the config exists.
   * @param type sequence type
   * @param value sequence configuration
   */
  public void setTypeValuePair (String type, String value);

  /**
   * Get the configuration for a specific data sequence.
   * @param type sequence type
   * @return sequence configuration
   */
  public String getValue (String type);

  /**
   * Get all the data sequence configuration information.
   * @return sequence types and their associated value.
   */
  public Map<String,String> getTypeValuePairs();
  
  /**
   * Save the licence into a file in Turtle/RDF format.
   * @throws IOException  problems writing the file
   * @param licenceFile licence file to be written
   */
  public void writeFile (File licenceFile) 
    throws IOException ;
}
