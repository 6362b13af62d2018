package ca.syberia.licence;

import ca.syberia.util.ServiceLocator;

/**
* This is the service locator interface that abstracts the location of <code>Licence</code> objects.
*/
public interface LicenceLocator
	extends ServiceLocator
{
	/**
	* Return a <code>Licence</code> implementation.
	*/
	public Licence getLicence();
}
