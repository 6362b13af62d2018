/*
 * Marks encoded key bytes as a private key for the Java security API.
 */
package ca.syberia.crypto;

import java.security.PrivateKey;

public class KeyPrivate extends KeyGeneric implements PrivateKey
{
   public KeyPrivate(byte[] data)
   {
      super(data);
   }
}
