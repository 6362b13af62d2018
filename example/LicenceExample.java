import ca.syberia.licence.BasicLicence;
import ca.syberia.licence.Licence;
import ca.syberia.licence.LicenceFinder;
import ca.syberia.licence.LicenceLocator;
import ca.syberia.licence.NullLicence;
import ca.syberia.licence.authentication.MatrixLicenceAuthenticator;
import ca.syberia.util.GlobalServiceLocator;

import java.io.File;

/**
 * The part a product plays: it registers the licence it loaded, asks LicenceFinder for the
 * licence in force, checks its features, and checks the dongle.
 * Usage: LicenceExample LICENCE_FILE [FEATURE...]
 */
public class LicenceExample {
  public static void main (String[] args) throws Exception {
    if (args.length == 0) {
      System.out.println ("Usage: LicenceExample LICENCE_FILE [FEATURE...]");
      return;
    }
    final Licence loaded = load (new File (args[0]));
    GlobalServiceLocator.setServiceLocator (new LicenceLocator() {
      public Licence getLicence() {
        return loaded;
      }
    });

    Licence licence = LicenceFinder.get();
    System.out.println ("Product: " + licence.getProductName());
    System.out.println ("Owner: " + licence.getLicenceOwner());
    System.out.println ("Serial number: " + licence.getSerialNumber());
    for (int i = 1; i < args.length; i++)
      System.out.println ("Feature " + args[i] + ": " + (licence.isFeatureEnabled (args[i]) ? "enabled" : "disabled"));

    boolean present = new MatrixLicenceAuthenticator().findSerialNumber (licence.getSerialNumber());
    System.out.println ("Dongle " + licence.getSerialNumber() + ": " + (present ? "present" : "not present"));
  }

  /**
   * @return the licence in the file, or a NullLicence if it cannot be loaded
   */
  private static Licence load (File licenceFile) {
    try {
      return new BasicLicence (licenceFile);
    } catch (Exception ex) {
      System.out.println ("Licence not loaded: " + ex);
      return new NullLicence();
    }
  }
}
