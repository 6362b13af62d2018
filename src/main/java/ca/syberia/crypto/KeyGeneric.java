/*
 * Holds encoded key bytes exactly as given; getEncoded returns that same array and getString
 * returns its hex text.
 */
package ca.syberia.crypto;

import org.bouncycastle.util.encoders.Hex;

public class KeyGeneric 
{
   byte[] m_data;

   public KeyGeneric(byte[] data)
   {
      m_data = data;
   }

   public String getFormat()
   {
      return("");
   }

   public byte[] getEncoded()
   {
      return(m_data);
   }

   public String getString()
   {
      return(new String(Hex.encode(m_data)));
   }

   public String getAlgorithm()
   {
      return("");
   }
}
