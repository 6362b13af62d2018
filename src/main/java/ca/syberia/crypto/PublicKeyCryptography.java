/*
 * Creates RSA key pairs with Bouncy Castle and moves keys between three forms: Bouncy Castle
 * parameter objects, ASN.1-encoded bytes held in KeyPublic/KeyPrivate, and hex strings.
 * generateKeyPair produces parameters and hands them to createKeyPair, which encodes them.
 * getKeyString and the two create methods convert between a key's encoded bytes and hex text, so a
 * key can be written out and rebuilt. The parse methods turn the encoded bytes back into
 * parameters for cipher and signature code.
 */
package ca.syberia.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.encoders.Hex;

public class PublicKeyCryptography
{
   /**
    * bits sets the modulus size and certainty the prime-test confidence; both go straight into the
    * generator parameters.
    */
   public static KeyPair generateKeyPair(int bits, int certainty) throws IOException
   {
      // The public exponent is nextInt(MAX-2)+3, so it lies in 3..Integer.MAX_VALUE, and setBit(0)
      // makes it odd: a draw of 3 gives 6, which becomes 7. Integer.MAX_VALUE is odd, so the
      // result never exceeds it.
      Random random = new Random();
      RSAKeyPairGenerator pGen = new RSAKeyPairGenerator();
      RSAKeyGenerationParameters genParam = new RSAKeyGenerationParameters(
        BigInteger.valueOf(random.nextInt(Integer.MAX_VALUE - 2) + 3).setBit(0), new SecureRandom(), bits, certainty);
      pGen.init(genParam);

      // The RSA generator yields CRT private parameters, so the cast on the private half holds,
      // and createKeyPair needs the p, q and CRT values it exposes.
      AsymmetricCipherKeyPair pair = pGen.generateKeyPair();
      RSAKeyParameters publicKey = (RSAKeyParameters) pair.getPublic();
      RSAPrivateCrtKeyParameters privateKey = (RSAPrivateCrtKeyParameters)  pair.getPrivate();
      KeyPair keyPair = createKeyPair(publicKey, privateKey);
      return(keyPair);
   }

   /**
    * Inverse of createPublicKey and createPrivateKey: the hex of a key's encoded bytes decodes
    * back to an equal byte array.
    */
   public static String getKeyString(Key key)
   {
      return(new String(Hex.encode(key.getEncoded())));
   }
   
   /**
    * Wraps the decoded bytes without checking them; bad encodings surface only later, when
    * parsePublicKey reads them.
    */
   public static PublicKey createPublicKey(String raw)
   {
      return(new KeyPublic(Hex.decode(raw)));
   }

   public static PrivateKey createPrivateKey(String raw)
   {
      return(new KeyPrivate(Hex.decode(raw)));
   }
   
   /**
    * The private parameters go into a PKCS#8 PrivateKeyInfo and the public ones into an X.509
    * SubjectPublicKeyInfo, both tagged rsaEncryption; their encodings are the bytes the parse
    * methods expect.
    */
   static KeyPair createKeyPair(RSAKeyParameters publicKey, RSAPrivateCrtKeyParameters privateKey) throws IOException
   {
      // The CRT fields are passed in the order the RSAPrivateKeyStructure constructor takes them:
      // modulus, public and private exponent, p, q, both CRT exponents, then the q inverse.
      PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(AlgorithmIdentifier.getInstance(PKCSObjectIdentifiers.rsaEncryption),
         new RSAPrivateKeyStructure(
            privateKey.getModulus(),
            privateKey.getPublicExponent(),
            privateKey.getExponent(),
            privateKey.getP(),
            privateKey.getQ(),
            privateKey.getDP(),
            privateKey.getDQ(),
            privateKey.getQInv()).toASN1Object());

      SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo(
           AlgorithmIdentifier.getInstance(PKCSObjectIdentifiers.rsaEncryption),
           new RSAPublicKeyStructure(
              publicKey.getModulus(),
              publicKey.getExponent()));
      // Only the encoded bytes are kept; the parameter objects are not stored in the returned
      // pair.
      KeyPair keyPair = new KeyPair(new KeyPublic(publicKeyInfo.getEncoded()), 
        new KeyPrivate(privateKeyInfo.getEncoded()));

      return(keyPair);
   }

   /**
    * Reads the key's encoding as one ASN.1 object, which the cast requires to be a sequence, then
    * lets PublicKeyFactory pick the key type from its algorithm identifier.
    */
   static AsymmetricKeyParameter parsePublicKey(PublicKey key) throws IOException
   {
      ASN1InputStream stream = new ASN1InputStream(new ByteArrayInputStream(key.getEncoded()));
      ASN1Sequence asnSequence = (ASN1Sequence) stream.readObject();
      SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo(asnSequence);
      AsymmetricKeyParameter publicKey =PublicKeyFactory.createKey(keyInfo);
      return(publicKey);
   }

   /**
    * Same steps as parsePublicKey, but expecting the PrivateKeyInfo layout that createKeyPair
    * writes.
    */
   static AsymmetricKeyParameter parsePrivateKey(PrivateKey key) throws IOException
   {
      ASN1InputStream stream = new ASN1InputStream(new ByteArrayInputStream(key.getEncoded()));
      ASN1Sequence asnSequence = (ASN1Sequence) stream.readObject();
      PrivateKeyInfo keyInfo = new PrivateKeyInfo(asnSequence);
      AsymmetricKeyParameter privateKey = PrivateKeyFactory.createKey(keyInfo);
      return(privateKey);
   }
}
