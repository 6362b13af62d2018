package ca.syberia.crypto;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * This class provides verification and signing of files using RSA keys
 */
public class DigitalSignatureFile {
  /** Name of file to be signed */
  private String m_fileName;

  /**
   * Construct an object for verifying the signature on a file using RSA
   * signing.
   * @param fileName name of file containing signature
   */
  public DigitalSignatureFile (String fileName) {
    // Only the name is stored. Each verify or sign call opens the file again from disk.
    this.m_fileName = fileName;
  }

  /**
   * Verify that the contents of the file match the signature.
   * @param verifier verification key
   * @throws IOException File or keys are not in the proper format.
   * @return true if file was signed using the private key corresponding to
   * verifier, otherwise false.
   */
  public boolean verifySignature (PublicKey verifier) 
      throws IOException {
    //First read in the file
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile (new File (m_fileName), "r");
      //Get the size of the file
      long numBytes = file.length();
      byte[] bytes = new byte[(int) numBytes];
      file.read (bytes);
      // The whole file, content plus the trailing signature block, goes over as one string.
      // DigitalSignatureString separates the content from the signature.
      return DigitalSignatureString.verifyString(verifier, new String (bytes));
    } finally {
      //Make sure we close the file
      if (file != null) 
        file.close();
    }
  }

  /**
   * Sign the file.
   * @param signer signing key
   * @throws IOException illegal key specifiaction
   */
  public void signFile (PrivateKey signer) 
    throws IOException {
    //First read in the file
    RandomAccessFile inputFile = null;
    String signedContent = null;
    try {
      inputFile = new RandomAccessFile (new File (m_fileName), "r");
      //Get the size of the file
      long numBytes = inputFile.length();
      byte[] bytes = new byte[(int) numBytes];
      inputFile.read (bytes);
      // signString returns the original text with the signature block appended, so this holds the
      // complete new file text.
      signedContent = DigitalSignatureString.signString(signer, 
                                                        new String (bytes));
    } finally {
      //Make sure we close the file
      if (inputFile != null) 
        inputFile.close();
    }
    
    //Now rewrite the file with the labels for the signature 
    //and the signature itself
    BufferedWriter writer = null;
    // The input file is closed in the finally block above, so the same path can now be rewritten.
    // The file is replaced, not appended to.
    try {
      writer = new BufferedWriter (new FileWriter (m_fileName));
      writer.write (signedContent);
    } finally {
      if (writer != null)
        writer.close();
    }
  }
}
