/*
 * Builds each string by filling a reused buffer with symbols that SecureRandom picks uniformly
 * from the 62 in SYMBOLS.
 */
package de.dfki.lecoont.util;

import java.security.SecureRandom;

/**
 * Random alphanumeric strings of a fixed length, e.g. new passwords.
 */
public class RandomString {

  private static final char[] SYMBOLS =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
  private final SecureRandom m_random = new SecureRandom();
  private final char[] m_buf;

  public RandomString(int length) {
    // A length of 0 gives empty strings, and a negative length throws NegativeArraySizeException
    // here.
    m_buf = new char[length];
  }

  public String nextString() {
    for (int i = 0; i < m_buf.length; i++)
      m_buf[i] = SYMBOLS[m_random.nextInt(SYMBOLS.length)];
    return new String(m_buf);
  }
}
