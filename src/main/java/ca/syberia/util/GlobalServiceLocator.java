package ca.syberia.util;

/**
 * Holds the service locator that the program registered.
 */
public class GlobalServiceLocator {
  /** The registered locator */
  private static volatile ServiceLocator s_serviceLocator;

  /**
   * Do not permit construction
   */
  private GlobalServiceLocator() {}

  /**
   * @return the registered locator, or null if none has been registered
   */
  public static ServiceLocator getServiceLocator() {
    return s_serviceLocator;
  }

  /**
   * @param serviceLocator locator that hands out the program's services
   */
  public static void setServiceLocator (ServiceLocator serviceLocator) {
    s_serviceLocator = serviceLocator;
  }
}
