/*
 * Checks whether a given serial number is present; lookups may throw
 * LicenceAuthenticationException.
 */
package ca.syberia.licence.authentication;

public interface LicenceAuthenticator
{
	public boolean findSerialNumber(int serialNumber)
		throws LicenceAuthenticationException;
}
