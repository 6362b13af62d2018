package ca.syberia.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging on java.util.logging, one logger for each source name.
 */
public class Log {
  /**
   * Do not permit construction
   */
  private Log() {}

  /**
   * Log a debug message.  Higher levels are more detailed: 1 is logged as FINE, 2 as FINER and
   * 3 or more as FINEST.
   * @param source name of the class logging the message
   * @param level level of detail
   * @param message message to log
   */
  public static void debug (String source, int level, String message) {
    Level julLevel = (level <= 1) ? Level.FINE : (level == 2) ? Level.FINER : Level.FINEST;
    Logger.getLogger (source).log (julLevel, message);
  }

  /**
   * Log an error with its cause.
   * @param source name of the class logging the message
   * @param level severity, 1 being the most severe; every error is logged as SEVERE
   * @param message message to log
   * @param cause exception that caused the error
   */
  public static void error (String source, int level, String message, Throwable cause) {
    Logger.getLogger (source).log (Level.SEVERE, message, cause);
  }
}
