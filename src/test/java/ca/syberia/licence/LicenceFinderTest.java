/*
 * Checks that LicenceFinder.get returns the very licence handed out by the locator registered with
 * GlobalServiceLocator.
 */
package ca.syberia.licence;

import static org.junit.Assert.assertSame;

import ca.syberia.util.GlobalServiceLocator;

import org.junit.Test;

public class LicenceFinderTest {
  @Test
  public void findsTheLicenceThatTheRegisteredLocatorHandsOut() {
    final Licence licence = new NullLicence();
    GlobalServiceLocator.setServiceLocator (new LicenceLocator() {
      public Licence getLicence() {
        return licence;
      }
    });
    // assertSame requires the same instance, not merely an equal one.
    assertSame (licence, LicenceFinder.get());
  }
}
