package ca.syberia.crypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.util.encoders.Hex;

/**
 * This class provides verification and signing of strings using RSA keys
 */
public class DigitalSignatureString {

  /**
   * Verify that the contents of the string matches the signature.
   * @param verifier verification key
   * @param content content of file
   * @throws IOException File or keys are not in the proper format.
   * @return true if file was signed using the private key corresponding to
   * verifier, otherwise false.
   */
  public static boolean verifyString (PublicKey verifier, String content) 
      throws IOException {
    AsymmetricKeyParameter publicKey = PublicKeyCryptography.parsePublicKey (verifier);
    SignedContentComponents components = new SignedContentComponents (content);
    // Unsigned input is an error rather than a false result, so callers can tell "no signature"
    // apart from "signature does not match".
    if (components.getSignature() == null)
      throw new IOException ("File missing signature");
    // Only the text before the begin label is checked. The parser rebuilds it line by line with
    // "\n" endings, so it must equal what signString signed.
    byte[] message = components.getContent().getBytes();
    PSSSigner signer = getSigner();
    signer.init(false, publicKey);
    signer.update(message, 0, message.length);
    return signer.verifySignature (components.getSignature());
  }

  /**
   * Sign the contents of a string.
   * @param signer signing key
   * @param content string to be signed
   * @return signed content
   * @throws IOException illegal key specifiaction
   */
  public static String signString (PrivateKey signer, String content) 
    throws IOException {
    AsymmetricKeyParameter signKey = PublicKeyCryptography.parsePrivateKey (signer);
    
    //Now sign the file
    PSSSigner pssSigner  = getSigner();
    // The label must start its own line, and the text is signed as verifyString's parser rebuilds
    // it, with every line ended by "\n".
    if (content.length() > 0 && !content.endsWith ("\n"))
      content += "\n";
    byte[] message = content.replace ("\r\n", "\n").replace ('\r', '\n').getBytes();
    pssSigner.init(true, signKey);
    pssSigner.update(message, 0, message.length);
    byte[] signature;
    try {
      signature = pssSigner.generateSignature();
    } catch (Exception ex) {
      // Checked crypto exceptions are rethrown as IOException to fit this method's signature. Only
      // the message is kept.
      throw new IOException (ex.getMessage());
    }
    
    //Now append the labels for the signature 
    //and the signature itself
    StringBuffer signedContent = new StringBuffer (content);
    // The label is appended directly after the content, which ends with a line break unless it is
    // empty, so the label starts its own line, where the parser looks for it.
    signedContent.append (SignatureConstants.BEGIN_SIGNATURE);
    signedContent.append ('\n');
    // A signature of n bytes becomes 2n hex characters on one line. For example, 128 bytes become
    // 256 characters.
    signedContent.append (new String (Hex.encode (signature)));
    signedContent.append ('\n');
    signedContent.append (SignatureConstants.END_SIGNATURE);
    return signedContent.toString();
  }

  /**
   * Returns signer object to be used
   */
  private static PSSSigner getSigner() {
    // Signing and verifying must use identical PSS parameters, which is why both get their signer
    // here. The salt length of 20 bytes equals the SHA-1 digest size.
    return new PSSSigner(new RSAEngine(), 
                         new SHA1Digest(), 
                         20);
  }
  

  /**
   * Do not permit construction
   */
  private DigitalSignatureString() {}

  /**
   * Inner class to parse out the signature lines from the contents 
   * of the file.
   */
  static class SignedContentComponents {
    /** Contents of a file */
    private String m_content;
    /** Signature found on the contents */
    private byte[] m_signature;

    /**
     * @param signedContent signed contents to be parsed
     * @throws IOException signature found, but not end label
     */
    public SignedContentComponents (String signedContent) 
        throws IOException {
      // This stays null until the begin label is seen. If it is still null afterwards, the input
      // had no signature.
      StringBuffer signatureTextIn = null;
      StringBuffer contents = new StringBuffer ();
      BufferedReader reader = new BufferedReader (new StringReader (signedContent));
      boolean gotEnd = false;
      while (reader.ready()) {
        String line = reader.readLine();
        // a StringReader stays ready at end of input, so stop on end of data
        if (line == null)
          break;
        // This is checked first, so an end label stops parsing even if no begin label came before
        // it. Everything after it is ignored.
        if (line.trim().startsWith (SignatureConstants.END_SIGNATURE)) {
          gotEnd = true;
          break;
        }
        // Inside the signature every trimmed line is concatenated, so the hex may be wrapped over
        // several lines.
        if (signatureTextIn != null) 
          signatureTextIn.append (line.trim());
        else if (line.trim().startsWith (SignatureConstants.BEGIN_SIGNATURE)) 
          signatureTextIn = new StringBuffer (line.trim().substring (SignatureConstants.BEGIN_SIGNATURE.length()));
        else {
          // Content lines are kept untrimmed and each gets "\n", even a last line that had no line
          // break.
          contents.append (line);
          contents.append ("\n");
        }
      }
      reader.close();

      // A begin label without an end label is an error. An end label with no begin label leaves
      // the signature null.
      if (signatureTextIn != null) {
        if (!gotEnd)
          throw new IOException ("Missing signature end");
        m_signature = Hex.decode (signatureTextIn.toString());
      } else
        m_signature = null;
      m_content = contents.toString();
    }
    
    /**
     * @return signed contents 
     */
    public String getContent() {
      return m_content;
    }

    /**
     * @return signature of contents or null if contents are not signed 
     */
    public byte[] getSignature() {
      return m_signature;
    }
  }
}
