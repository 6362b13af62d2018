/*
 * Marks encoded key bytes as a public key for the Java security API.
 */
package ca.syberia.crypto;

import java.security.PublicKey;

public class KeyPublic extends KeyGeneric implements PublicKey
{
   public KeyPublic(byte[] data)
   {
      super(data);
   }
}
