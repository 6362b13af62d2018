package ca.syberia.licence.authentication;

import de.calratix.Matrix;

public class MatrixLicenceAuthenticator
	implements LicenceAuthenticator
{
	private static final short DONGLE_PORT = 85;
	private static final int USER_CODE = 48100;


	/**
	 * Any nonzero result from initializing the native API aborts construction, so every instance
	 * that exists has an initialized API.
	 */
	public MatrixLicenceAuthenticator()
		throws LicenceAuthenticationException
	{
		// initialize the Matrix API
		short returnCode = Matrix.Init_MatrixAPI();

		if (returnCode != 0)
		{
			throw new LicenceAuthenticationException("Unable to initialize Matrix API (result code was " + returnCode + ")");
		}
	}


	public boolean findSerialNumber(int serialNumber)
		throws LicenceAuthenticationException
	{
		// Matching indices start at 1, so the -1 "not found" result is the only negative value.
		short dongleNumber = findNmxDongleNumber(serialNumber);
		return (dongleNumber >= 0);
	}


	/**
	 * Valid only with exactly one dongle attached, which is why the serial read below can use
	 * index 1.
	 */
	public int getDongleSerialNumber()
		throws LicenceAuthenticationException
	{
		// count the available dongles
		int numDongles = countDongles();

		if (numDongles == 0)
		{
			throw new LicenceAuthenticationException("No dongle is present");
		}
		else if (numDongles > 1)
		{
			throw new LicenceAuthenticationException("Multiple dongles are present");
		}
		else
		{
			// get the serial number
			int serialNumber = Matrix.Dongle_ReadSerNr(USER_CODE, (short)1, DONGLE_PORT);
			// Negative results are native error codes; zero is also rejected as a serial number.
			if (serialNumber <= 0)
			{
				throw new LicenceAuthenticationException("A problem occurred reading a dongle serial number.  The result code was " + serialNumber);
			}
			return serialNumber;
		}
	}


	public int countDongles()
		throws LicenceAuthenticationException
	{
		int numDongles = Matrix.Dongle_Count(DONGLE_PORT);

		// Only negative counts are errors; zero is returned to callers as a valid count.
		if (numDongles < 0)
		{
			throw new LicenceAuthenticationException("A problem occurred getting the number of dongles on the system.  The result was " + numDongles);
		}

		return numDongles;
	}


	/**
	 * Returns -1 without reading anything when no dongles are attached. A dongle answering
	 * USERCODE_DISCREPANCY is skipped, but any other nonpositive result stops the search with an
	 * exception.
	 */
	private short findNmxDongleNumber(int serialNumber)
		throws LicenceAuthenticationException
	{
		int dongleSerialNumber;

		// find how many dongles are on the system
		int numberOfDevices = countDongles();

		// for each dongle, compare its serial number with the requested one
		for (short dongleNumber = 1; dongleNumber <= numberOfDevices; dongleNumber++)
		{
			// get the serial number of the dongle
			dongleSerialNumber = Matrix.Dongle_ReadSerNr(USER_CODE, dongleNumber, DONGLE_PORT);

			if (dongleSerialNumber == serialNumber)
			{
				return dongleNumber;
			}
			else if ((dongleSerialNumber != Matrix.USERCODE_DISCREPANCY) && (dongleSerialNumber <= 0))
			{
				// throw an exception if we get an error that is not user code discrepancy
				throw new LicenceAuthenticationException("A problem occurred reading a dongle serial number.  The result code was " + dongleSerialNumber);
			}
		}

		// we made it all the way through without getting a valid dongle
		return -1;
	}


	private short getDongleCapacity(short dongleNumber)
		throws LicenceAuthenticationException
	{
		short numWords = Matrix.Dongle_MemSize(dongleNumber, DONGLE_PORT);
		// Zero is rejected along with negative sizes. Example: a size of 64 gives 16 integer
		// slots, and any remainder below 4 is dropped.
		if (numWords <= 0)
		{
			throw new LicenceAuthenticationException("A problem occurred when getting the dongle memory size.  The result was " + numWords);
		}

		// convert from bytes to 4-byte integers before returning
		return (short)(numWords / 4);
	}


	private int[] readData(short dongleNumber)
		throws LicenceAuthenticationException
	{
		// get the number of integers stored on the dongle
		short numInts = getDongleCapacity(dongleNumber);

		int[] data = new int[numInts];
		// get the data from the dongle
		short rc = Matrix.Dongle_ReadData(USER_CODE, data, numInts, dongleNumber, DONGLE_PORT);

		if (rc < 0)
		{
			throw new LicenceAuthenticationException("A problem occurred when reading from the dongle.  The result was " + rc);
		}

		return data;
	}


	private void writeData(short dongleNumber, int index, int dataToWrite)
		throws LicenceAuthenticationException
	{
		if (index < 0)
		{
			throw new IllegalArgumentException("Cannot specify an index < 0");
		}

		// Capacity is queried from the dongle again on every write.
		if (index >= getDongleCapacity(dongleNumber))
		{
			throw new LicenceAuthenticationException("Attempt to write integer data at index "
				+ index + " which is beyond dongle capacity");
		}

		// the dongle addresses its data fields starting at 1
		short rc = Matrix.Dongle_WriteDataEx(USER_CODE, new int[] {dataToWrite}, (short)(index + 1), (short)1, dongleNumber, DONGLE_PORT);

		if (rc < 0)
		{
			throw new LicenceAuthenticationException("An error occurred while writing data.  The result was " + rc);
		}
	}

	
	/**
	 * Pairs with Init_MatrixAPI in the constructor and runs only when the collector finalizes the
	 * instance.
	 */
	public void finalize()
	{
		// free up the Matrix API
		Matrix.Release_MatrixAPI();
	}
}
