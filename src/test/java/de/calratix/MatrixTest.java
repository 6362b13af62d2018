/*
 * Checks that when the native library cannot be found, Matrix logs a SEVERE record while the class
 * is being set up and its first native call fails. The library location property is pointed at an
 * empty temporary folder. The class is then loaded again in a loader of its own, and the property
 * and log handler are restored at the end.
 */
package de.calratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatrixTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void missingLibraryIsLoggedAndTheFirstNativeCallThrows() throws Exception {
    final List<LogRecord> records = new ArrayList<LogRecord>();
    // Gathers every record logged under the Matrix class name, so the test can inspect the latest
    // one.
    Handler handler = new Handler() {
      public void publish (LogRecord record) { records.add (record); }
      public void flush() {}
      public void close() {}
    };
    // Loggers are looked up by name, so a handler added here also sees records that the reloaded
    // class logs under that name.
    Logger logger = Logger.getLogger (Matrix.class.getName());
    logger.addHandler (handler);
    // Kept so the previous location can be put back at the end.
    String location = System.getProperty ("MATRIX_DLL_LOCATION");
    System.setProperty ("MATRIX_DLL_LOCATION", folder.getRoot().getPath());
    // a loader of its own, so that the class initialises again and looks in the empty folder
    URL classes = Matrix.class.getProtectionDomain().getCodeSource().getLocation();
    try {
      // With a null parent, the new loader cannot hand back the class already loaded here, and
      // passing true makes the class initialise at once.
      Class<?> matrix = Class.forName (Matrix.class.getName(), true, new URLClassLoader (new URL[] {classes}, null));
      // The last record must be SEVERE; set-up logs the missing library instead of failing.
      assertEquals (Level.SEVERE, records.get (records.size() - 1).getLevel());
      // Called through reflection on the reloaded class; a static method needs no instance.
      matrix.getMethod ("Init_MatrixAPI").invoke (null);
      fail ("the native call went through");
    } catch (InvocationTargetException ex) {
      // The link error reaches the test wrapped in InvocationTargetException.
      assertTrue (ex.getCause() instanceof UnsatisfiedLinkError);
    } finally {
      // Removing the handler keeps it from gathering records in later tests.
      logger.removeHandler (handler);
      if (location != null)
        System.setProperty ("MATRIX_DLL_LOCATION", location);
    }
  }
}
