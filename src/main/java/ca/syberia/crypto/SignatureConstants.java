package ca.syberia.crypto;

/**
 * Signature file labels.
 */
public interface SignatureConstants {
  /** Tag to indicate the start of a signature */
  public static final String BEGIN_SIGNATURE = "--Begin-Signature--";

  /** Tag to indicate the end of a signature */
  public static final String END_SIGNATURE = "--End-Signature--";
  
  /** Maximum line length of the signature. */
  public static final int MAX_SIGNATURE_LINE_LENGTH = 78;
}
