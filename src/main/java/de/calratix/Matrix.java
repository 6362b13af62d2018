/*
 * Binds Java to the native matrix32 library. The static initializer loads the library once, when
 * the class is first used, either from the directory named by the MATRIX_DLL_LOCATION system
 * property or from the VM's library search path. It logs any load failure instead of rethrowing
 * it. Every other member is a static native declaration, so a failed load only shows up later as
 * an UnsatisfiedLinkError when one of them is called. The authenticator calls Init_MatrixAPI first
 * and Release_MatrixAPI in finalize, making its dongle calls in between.
 */
package de.calratix;

import ca.syberia.util.Log;

import java.io.File;

public class Matrix {
	
	// return values from some of the dongle functions
	public static final short NO_DATA = 0;
	public static final short COMMUNICATION_ERROR = -1;
	/**
	 * A negative read result that the authenticator skips while scanning dongles; it throws on
	 * every other result of zero or less.
	 */
	public static final short 	      USERCODE_DISCREPANCY = -2;
	
    private static final String MATRIX_DLL_NAME = "matrix32";

	/**
	 * Name of the system property giving the directory that holds the matrix32 DLL.
	 */
	private static final String MATRIX_DLL_LOCATION = "MATRIX_DLL_LOCATION";

    static {
        // System.mapLibraryName adds the platform prefix and suffix, so System.load gets a real
        // file name. The same name is reused in the error message.
        final String libName = System.mapLibraryName(MATRIX_DLL_NAME);

        try {
            // load from the given directory if one has been specified, otherwise let the VM search for it
            String dllLocation = System.getProperty(MATRIX_DLL_LOCATION);
            // If the property is set, it must name a directory; the library file name is appended
            // to it.
            if ( dllLocation != null ) {
                Log.debug(Matrix.class.getName(),2,"Attempting to load matrix32 DLL from " + dllLocation);
                File dll = new File(dllLocation, libName);
                // System.load needs an absolute path, so a relative directory is resolved against
                // the working directory.
                System.load(dll.getAbsolutePath());
            } else {
                Log.debug(Matrix.class.getName(),3,
                    "Letting the VM find and load matrix32 DLL.  Current working directory is "
                    + new File(" ").getAbsolutePath());
                // Searches java.library.path, which the failure log prints to help locate the
                // file.
                System.loadLibrary(MATRIX_DLL_NAME);
            }
        } catch (Throwable t) {
            // Catching Throwable lets the class still initialize when loading fails.
            Log.error(Matrix.class.getName(),1,"Unable to load library [" + libName + "] -- java.library.path = " 
                + System.getProperty("java.library.path"), t);
        }
    }

   // This ensures that this class can't be instantiated.
    private Matrix() {}

    /**
     * The authenticator requires a result of zero and throws on anything else.
     */
    public static native short Init_MatrixAPI();
    public static native short Release_MatrixAPI();

    public static native int GetVersionAPI();
    public static native int GetVersionDRV();
    public static native int GetVersionDRV_USB();

    public static native void SetW95Access(short value);
    public static native short GetPortAdr(short value);
    public static native short PausePrinterActivity();
    public static native short ResumePrinterActivity();

    public static native short Dongle_Find();
    public static native short Dongle_FindEx(short[] found_devices);
    /**
     * The authenticator treats a negative count as an error and numbers dongles from 1 up to this
     * count.
     */
    public static native short Dongle_Count(short port);
    public static native int Dongle_Version(short idx, short port);
    public static native int Dongle_Model(short idx, short port);
    /**
     * The authenticator reads this as bytes and divides by 4 to get an int count, so 64 gives 16.
     * Zero or less is treated as an error.
     */
    public static native short Dongle_MemSize(short idx, short port);
    public static native short Dongle_ReadData(int usercode, int[] data, short len, short idx, short port);
    public static native short Dongle_ReadDataEx(int usercode, int[] data, short len, short index, short idx, short port);
    public static native int Dongle_ReadSerNr(int usercode, short idx, short port);
    public static native short Dongle_WriteData(int usercode, int[] data, short len, short idx, short port);
    /**
     * Here index is 1-based, so the authenticator passes its 0-based index plus one.
     */
    public static native short Dongle_WriteDataEx(int usercode, int[] data, short index, short len, short idx, short port);
    public static native short Dongle_WriteKey(int usercode, int[] key, short kc, short idx);
    public static native short Dongle_GetKeyFlag(int usercode, short kflag, short idx);
    public static native short Dongle_EncryptData(int usercode, int[] data, short len, short idx);
    public static native short Dongle_DecryptData(int usercode, int[] data, short len, short idx);

    public static native short SetConfig_MatrixNet(short var, String value);
    public static native int GetConfig_MatrixNet(short var);
    public static native short LogIn_MatrixNet(int usercode, short idx, short port);
    public static native short LogOut_MatrixNet(int usercode, short idx, short port);
}
