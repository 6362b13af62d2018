package ca.syberia.licence;

import ca.syberia.util.GlobalServiceLocator;

/**
 * Use this class to find the current licence.
 */
public class LicenceFinder {
    /**
     * Do not permit construction.
     */
    private LicenceFinder() {}

    /**
     * @return licence currently in use
     */
    public static Licence get() {
	// The global service locator must implement LicenceLocator, or this cast throws
	// ClassCastException.
	return ((LicenceLocator) GlobalServiceLocator.getServiceLocator()).getLicence();
    }
}
