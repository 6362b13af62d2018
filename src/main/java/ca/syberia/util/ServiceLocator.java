package ca.syberia.util;

/**
 * Marker for the objects through which a program hands out its services.  A program registers
 * one with <code>GlobalServiceLocator</code>; each kind of service extends this interface.
 */
public interface ServiceLocator {
}
