/*
 * Checked exception for licence authentication failures, carrying a message and, optionally, the
 * underlying cause.
 */
package ca.syberia.licence.authentication;

public class LicenceAuthenticationException extends Exception
{
    public LicenceAuthenticationException(String errorMessage) {
        super(errorMessage);
    }

    public LicenceAuthenticationException(String errorMessage, Throwable rootCause) {
        super(errorMessage, rootCause);
    }
}
