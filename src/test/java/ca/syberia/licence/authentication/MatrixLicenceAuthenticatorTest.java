/*
 * Checks how MatrixLicenceAuthenticator behaves with no dongle: no dongle is counted, no serial
 * number is found, and asking for the dongle's serial number throws.
 */
package ca.syberia.licence.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Runs on the stand-in driver (stubs/matrix32), which never has a dongle attached.
 */
public class MatrixLicenceAuthenticatorTest {
  @Test
  public void noDongleIsCountedOrFound() throws Exception {
    MatrixLicenceAuthenticator authenticator = new MatrixLicenceAuthenticator();
    assertEquals (0, authenticator.countDongles());
    // With no dongle attached, any serial number must be reported as absent.
    assertFalse (authenticator.findSerialNumber (12345));
  }

  @Test
  public void dongleSerialNumberNeedsADongle() throws Exception {
    try {
      new MatrixLicenceAuthenticator().getDongleSerialNumber();
      fail ("no LicenceAuthenticationException");
    } catch (LicenceAuthenticationException ex) {
      // The message is matched exactly.
      assertEquals ("No dongle is present", ex.getMessage());
    }
  }
}
