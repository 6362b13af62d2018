/*
 * Checks that keys made by PublicKeyCryptography sign and verify through DigitalSignatureString
 * and DigitalSignatureFile. It also checks how changed, unsigned or truncated content is treated,
 * and that a signed file keeps its text. Each test makes its own key pair; the file tests write
 * into a temporary folder that JUnit removes afterwards.
 */
package ca.syberia.crypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SignatureTest {
  /**
   * Two lines, each ending with a line break; the tamper test changes the word "first".
   */
  private static final String TEXT = "first line\nsecond line\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void generatedKeysSignAndVerifyThroughTheirHexForm() throws Exception {
    // Five fresh pairs, so a pass does not rest on one key.
    for (int i = 0; i < 5; i++) {
      KeyPair pair = PublicKeyCryptography.generateKeyPair (1024, 20);
      // Each key goes through getKeyString and back before use, so the string form must rebuild a
      // key that still signs and verifies.
      PrivateKey privateKey = PublicKeyCryptography.createPrivateKey (PublicKeyCryptography.getKeyString (pair.getPrivate()));
      PublicKey publicKey = PublicKeyCryptography.createPublicKey (PublicKeyCryptography.getKeyString (pair.getPublic()));
      assertTrue (DigitalSignatureString.verifyString (publicKey, DigitalSignatureString.signString (privateKey, TEXT)));
    }
  }

  @Test
  public void signedStringVerifiesUntilItsContentChanges() throws Exception {
    KeyPair pair = PublicKeyCryptography.generateKeyPair (1024, 20);
    String signed = DigitalSignatureString.signString (pair.getPrivate(), TEXT);
    assertTrue (DigitalSignatureString.verifyString (pair.getPublic(), signed));
    // A change of one letter in the signed content makes verifyString return false rather than
    // throw.
    assertFalse (DigitalSignatureString.verifyString (pair.getPublic(), signed.replaceFirst ("first", "firsT")));
  }

  @Test
  public void unsignedTextOrAMissingEndLabelThrows() throws Exception {
    KeyPair pair = PublicKeyCryptography.generateKeyPair (1024, 20);
    String signed = DigitalSignatureString.signString (pair.getPrivate(), TEXT);
    // Two broken inputs: plain text with no signature block at all, and signed text cut just
    // before the END_SIGNATURE marker so the block has no end. Unlike changed content, these must
    // raise IOException.
    String[] broken = {TEXT, signed.substring (0, signed.indexOf (SignatureConstants.END_SIGNATURE))};
    for (String content : broken) {
      try {
        DigitalSignatureString.verifyString (pair.getPublic(), content);
        fail ("no IOException for " + content);
      } catch (IOException expected) {
      }
    }
  }

  @Test
  public void signedFileVerifiesOnlyWithItsPairsKey() throws Exception {
    KeyPair pair = PublicKeyCryptography.generateKeyPair (1024, 20);
    File file = folder.newFile ("signed.txt");
    FileWriter writer = new FileWriter (file);
    writer.write (TEXT);
    writer.close();
    DigitalSignatureFile signatureFile = new DigitalSignatureFile (file.getPath());
    signatureFile.signFile (pair.getPrivate());
    assertTrue (signatureFile.verifySignature (pair.getPublic()));
    // A public key from another pair must fail against the same signed file.
    assertFalse (signatureFile.verifySignature (PublicKeyCryptography.generateKeyPair (1024, 20).getPublic()));
  }

  @Test
  public void fileWithoutFinalBreakOrWithCarriageReturnsVerifiesAndKeepsItsText() throws Exception {
    KeyPair pair = PublicKeyCryptography.generateKeyPair (1024, 20);
    // One text has no final line break and one uses carriage returns with its line breaks.
    for (String text : new String[] {"no final break", "first line\r\nsecond line\r\n"}) {
      File file = folder.newFile();
      Files.write (file.toPath(), text.getBytes());
      DigitalSignatureFile signatureFile = new DigitalSignatureFile (file.getPath());
      signatureFile.signFile (pair.getPrivate());
      assertTrue (signatureFile.verifySignature (pair.getPublic()));
      // Signing must leave the original bytes in place at the start of the file, with the
      // signature added after them.
      assertTrue (new String (Files.readAllBytes (file.toPath())).startsWith (text));
    }
  }
}
